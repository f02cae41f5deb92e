package com.miverel.reader.zlibrary.core.image;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZLFileImage extends ZLSingleImage {
	private final ZLFile myFile;

	public ZLFileImage(String mimeType, ZLFile file) {
		super(mimeType);
		myFile = file;
	}

	public byte[] byteData() {
		try {
			final InputStream stream = myFile.getInputStream();
			if (stream == null) {
				return new byte[0];
			}
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				for (int n; (n = stream.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
