/*
 * Type is the control kind that opened the link and Id is its label; words inside the link carry
 * it.
 */
package com.miverel.reader.zlibrary.text.view;

public final class ZLTextHyperlink {
	public final byte Type;
	public final String Id;

	ZLTextHyperlink(byte type, String id) {
		Type = type;
		Id = id;
	}
}
