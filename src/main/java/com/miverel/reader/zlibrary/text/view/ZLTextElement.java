/*
 * Layout units a paragraph is split into: words, the shared HSpace marker, controls and images.
 */
package com.miverel.reader.zlibrary.text.view;

import com.miverel.reader.zlibrary.core.image.ZLImage;

public abstract class ZLTextElement {
	/** A run of spaces between words. */
	static final ZLTextElement HSpace = new ZLTextElement() {};

	/**
	 * One start or end mark of a control kind; a hyperlink start is also stored as a Control with
	 * IsStart true.
	 */
	static final class Control extends ZLTextElement {
		final byte Kind;
		final boolean IsStart;

		Control(byte kind, boolean isStart) {
			Kind = kind;
			IsStart = isStart;
		}
	}

	static final class Image extends ZLTextElement {
		final String Id;
		final ZLImage ImageData;

		Image(String id, ZLImage image) {
			Id = id;
			ImageData = image;
		}
	}
}
