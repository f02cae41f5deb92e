package com.miverel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Not a working decoder: the bundled book's cipher is not reproduced here, so decrypt always throws
 * and StaticData.CopyToFile falls back to copying the asset as it is.
 */
public class DesEncrypter {
	public DesEncrypter(String passPhrase) {
	}

	public void decrypt(InputStream in, OutputStream out) throws IOException {
		throw new IOException("no decoder");
	}
}
