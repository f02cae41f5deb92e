/*
 * Holds a run of characters, Data[Offset, Offset + Length), inside a shared array, plus the
 * hyperlink it belongs to; toString copies exactly that slice.
 */
package com.miverel.reader.zlibrary.text.view;

public final class ZLTextWord extends ZLTextElement {
	public final char[] Data;
	public final int Offset;
	public final int Length;
	/** The link this word belongs to, or null. */
	final ZLTextHyperlink Hyperlink;

	ZLTextWord(char[] data, int offset, int length, ZLTextHyperlink hyperlink) {
		Data = data;
		Offset = offset;
		Length = length;
		Hyperlink = hyperlink;
	}

	@Override
	public String toString() {
		return new String(Data, Offset, Length);
	}
}
