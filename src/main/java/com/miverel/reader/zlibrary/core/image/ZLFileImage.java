/*
 * Image whose bytes are the whole content of a file, read again on each byteData() call; a read
 * failure yields an empty array.
 */
package com.miverel.reader.zlibrary.core.image;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;

import java.io.IOException;

public class ZLFileImage extends ZLSingleImage {
	private final ZLFile myFile;

	public ZLFileImage(String mimeType, ZLFile file) {
		super(mimeType);
		myFile = file;
	}

	public byte[] byteData() {
		try {
			return myFile.getBytes();
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
