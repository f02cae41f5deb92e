/*
 * Creates one shared collection lazily on the first Instance() call, and that collection owns the
 * single base style; the creation is not synchronized.
 */
package com.miverel.reader.zlibrary.text.view.style;

public class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	public static ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	private ZLTextStyleCollection() {
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
