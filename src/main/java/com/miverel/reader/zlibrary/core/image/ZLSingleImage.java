/*
 * Image with a fixed MIME type whose raw bytes subclasses supply through byteData().
 */
package com.miverel.reader.zlibrary.core.image;

public abstract class ZLSingleImage extends ZLImage {
	private final String myMimeType;

	public ZLSingleImage(String mimeType) {
		myMimeType = mimeType;
	}

	public abstract byte[] byteData();

	public final String mimeType() {
		return myMimeType;
	}
}
