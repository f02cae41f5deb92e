/*
 * Holds a byte range of a file as an image and reopens the file on each byteData call to read it.
 */
package com.miverel.reader.fbreader.formats.plucker;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLSingleImage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluckerFileImage extends ZLSingleImage {
	private final ZLFile myFile;
	private final int myOffset;
	private final int mySize;

	public PluckerFileImage(String mimeType, ZLFile file, int offset, int size) {
		super(mimeType);
		myFile = file;
		myOffset = offset;
		mySize = size;
	}

	/**
	 * Skips offset bytes and reads exactly size bytes, so offset 100 and size 50 gives bytes 100
	 * to 149. A null stream gives an empty array, and so does any IOException, including the one
	 * readFully throws when the file is too short.
	 */
	public byte[] byteData() {
		byte[] data;
		try {
			InputStream stream = myFile.getInputStream();
			if (stream == null) {
				data = new byte[0];
			} else {
				try {
					final DataInputStream in = new DataInputStream(stream);
					in.skipBytes(myOffset);
					data = new byte[mySize];
					in.readFully(data, 0, mySize);
				} finally {
					stream.close();
				}
			}
		} catch (IOException e) {
			data = new byte[0];
		}
		return data;
	}
}
