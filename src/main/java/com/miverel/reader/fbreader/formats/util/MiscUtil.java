/*
 * Guesses a charset from a leading byte sample by trying the checks in the order the method
 * documents; XHTMLReader passes it the first 1024 bytes of a file.
 */
package com.miverel.reader.fbreader.formats.util;

public class MiscUtil {
	/**
	 * Guesses the charset of a text from its first bytes: a byte order mark, else UTF-8 when every
	 * multi-byte sequence is valid UTF-8, else GB18030 when a four-byte GB18030 sequence occurs,
	 * else GBK. Trailing zero bytes and a sequence cut off at the end are ignored.
	 */
	public static String getEncodingByFileBytes(byte[] firstBytes) {
		final byte[] b = firstBytes;
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) {
			--n;
		}
		if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (n >= 2 && ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE || (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)) {
			return "UTF-16";
		}
		boolean utf8 = true;
		for (int i = 0; i < n && utf8; ) {
			final int c = b[i] & 0xFF;
			// Lead byte classes: below 0x80 is one byte, 0xC2-0xDF two, 0xE0-0xEF three, 0xF0-0xF4
			// four. Bytes 0x80-0xC1 and 0xF5 and up can't start a sequence. E.g. E4 B8 AD passes
			// as one three-byte sequence.
			final int len = c < 0x80 ? 1 : c >= 0xC2 && c < 0xE0 ? 2 : c >= 0xE0 && c < 0xF0 ? 3 : c >= 0xF0 && c < 0xF5 ? 4 : 0;
			if (len == 0) {
				utf8 = false;
				break;
			}
			for (int j = 1; j < len && i + j < n; ++j) {
				if ((b[i + j] & 0xC0) != 0x80) {
					utf8 = false;
				}
			}
			i += len;
		}
		if (utf8) {
			return "UTF-8";
		}
		for (int i = 0; i + 3 < n; ++i) {
			final int c = b[i] & 0xFF;
			if (c >= 0x81 && c <= 0xFE) {
				final int c2 = b[i + 1] & 0xFF;
				if (c2 >= 0x30 && c2 <= 0x39 && (b[i + 2] & 0xFF) >= 0x81 && (b[i + 3] & 0xFF) >= 0x30 && (b[i + 3] & 0xFF) <= 0x39) {
					return "GB18030";
				}
				// Skips the second byte of a two-byte pair so it is not taken as a lead byte. The
				// bound i + 3 < n means a four-byte sequence must be complete.
				++i;
			}
		}
		return "GBK";
	}
}
