/*
 * Reads the whole file into memory and works on byte offsets. u16 and u32 read big-endian values
 * and return 0 past the end instead of throwing. readMetaInfo takes the title from the database
 * name, or from the full name a MOBI header points at, and picks UTF-8 or windows-1252. text()
 * walks the record offset table, trims each text record's trailing entries, copies or decompresses
 * it into one growing Output, and decodes the whole buffer at once.
 */
package com.miverel.reader.fbreader.formats.pdb;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.formats.xhtml.XHTMLReader;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

import java.io.IOException;
import java.util.Arrays;

/**
 * A Mobipocket book in a Palm database: record 0 holds the PalmDOC and MOBI headers, the next
 * records the text, uncompressed or PalmDOC (LZ77) compressed. The text is HTML; its h1/h2
 * headings make the table of contents. Encrypted or Huffman-compressed books are not read.
 */
public class MobipocketPlugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		final String extension = file.getExtension();
		return "mobi".equalsIgnoreCase(extension) || "prc".equalsIgnoreCase(extension);
	}

	@Override
	public boolean readMetaInfo(Book book) {
		final byte[] d = readAll(book.File);
		if (d == null || d.length < 78) {
			return false;
		}
		// The offset of record 0, which is the first entry of the record table at byte 78.
		final int r0 = u32(d, 78);
		// The first 32 bytes are a NUL-padded name; everything from the first NUL on is dropped.
		String title = new String(d, 0, 32).trim();
		int zero = title.indexOf('\0');
		if (zero >= 0) {
			title = title.substring(0, zero);
		}
		// The value at r0 + 20 must be at least 76 before the title offset and length at r0 + 84
		// and r0 + 88 are used. A pair that runs past the file keeps the name-based title.
		if (isMobi(d, r0) && u32(d, r0 + 20) >= 76) {
			final int offset = r0 + u32(d, r0 + 84), length = u32(d, r0 + 88);
			if (length > 0 && offset + length <= d.length) {
				title = new String(d, offset, length, java.nio.charset.Charset.forName(encoding(d, r0)));
			}
		}
		book.setTitle(title.length() > 0 ? title : book.File.getName(false));
		book.setEncoding(encoding(d, r0));
		book.setLocalBook(true);
		return true;
	}

	@Override
	public boolean readModel(BookModel model) {
		final byte[] d = readAll(model.Book.File);
		final String text = d != null ? text(d) : null;
		if (text == null) {
			return false;
		}
		final BookReader reader = new BookReader(model);
		reader.setMainTextModel();
		new XHTMLReader(reader, model.TOCTree).readText(text);
		reader.unsetCurrentTextModel();
		return true;
	}

	private static String text(byte[] d) {
		if (d.length < 86) {
			return null;
		}
		// Each record table entry is 8 bytes long, starting at byte 78, with the offset in its
		// first 4 bytes. The extra slot holds the file length, so record i always ends at
		// offsets[i + 1].
		final int n = u16(d, 76);
		final int[] offsets = new int[n + 1];
		for (int i = 0; i < n; ++i) {
			offsets[i] = u32(d, 78 + 8 * i);
		}
		offsets[n] = d.length;
		final int r0 = offsets[0];
		final int compression = u16(d, r0), records = u16(d, r0 + 8);
		// A nonzero u16 at r0 + 12, or a compression other than 1 (stored) or 2 (decompressed
		// below), gives null, and readModel then fails.
		if (u16(d, r0 + 12) != 0 || (compression != 1 && compression != 2)) {
			return null;
		}
		final int flags = isMobi(d, r0) && u32(d, r0 + 20) >= 0xE4 ? u16(d, r0 + 0xF2) : 0;
		final Output out = new Output();
		// Stops at the count read from r0 + 8 or at the last record, whichever comes first.
		for (int i = 1; i <= records && i < n; ++i) {
			final int start = offsets[i];
			final int end = offsets[i + 1] - trailingSize(d, start, offsets[i + 1], flags);
			if (compression == 1) {
				out.write(d, start, end - start);
			} else {
				decompress(d, start, end, out);
			}
		}
		return new String(out.myData, 0, out.mySize, java.nio.charset.Charset.forName(encoding(d, r0)));
	}

	private static boolean isMobi(byte[] d, int r0) {
		return r0 + 32 <= d.length && d[r0 + 16] == 'M' && d[r0 + 17] == 'O' && d[r0 + 18] == 'B' && d[r0 + 19] == 'I';
	}

	private static String encoding(byte[] d, int r0) {
		return isMobi(d, r0) && u32(d, r0 + 28) == 65001 ? "UTF-8" : "windows-1252";
	}

	/** Bytes appended to a text record: one backward-coded size per extra flag bit, then the multibyte tail. */
	private static int trailingSize(byte[] d, int start, int end, int flags) {
		int size = 0;
		for (int f = flags >> 1; f != 0; f >>= 1) {
			if ((f & 1) != 0) {
				int value = 0;
				// The value is read backward from the end. E.g. a tail ending 0x81 0x03 reads 0x03
				// first, then 0x81, whose high bit ends the value: 3 | 1 << 7 = 131 bytes. At most
				// four bytes are read.
				for (int p = end - size - 1, shift = 0; p >= start && shift < 28; --p, shift += 7) {
					value |= (d[p] & 0x7F) << shift;
					if ((d[p] & 0x80) != 0) {
						break;
					}
				}
				size += value;
			}
		}
		if ((flags & 1) != 0 && end - size - 1 >= start) {
			// The low two bits of the last remaining byte, plus one, give the multibyte tail
			// length.
			size += (d[end - size - 1] & 0x3) + 1;
		}
		return Math.min(size, end - start);
	}

	/** PalmDOC LZ77: literals, runs of 1-8 raw bytes, space pairs and (distance, length) copies. */
	private static void decompress(byte[] d, int i, int end, Output out) {
		while (i < end) {
			final int c = d[i++] & 0xFF;
			if (c >= 1 && c <= 8) {
				out.write(d, i, Math.min(c, end - i));
				i += c;
			} else if (c < 0x80) {
				out.write(c);
			} else if (c >= 0xC0) {
				out.write(' ');
				// Bytes 0xC0 and up give a space followed by the byte with its top bit cleared,
				// e.g. 0xE1 gives " a".
				out.write(c ^ 0x80);
			} else if (i < end) {
				// The two bytes give 14 bits: the distance in the upper 11 and the length minus 3
				// in the lower 3. E.g. 0x80 0x2A gives x = 42, distance 5, length 5.
				final int x = ((c << 8) | (d[i++] & 0xFF)) & 0x3FFF;
				final int distance = x >> 3;
				// Output spans all records so far, so a copy may reach back into earlier records.
				// An impossible distance ends the decoding of this record only.
				if (distance == 0 || distance > out.mySize) {
					return;
				}
				// Copying byte by byte lets overlapping copies repeat, e.g. distance 1 with length
				// 4 writes the last byte four more times.
				for (int k = (x & 7) + 3; k > 0; --k) {
					out.write(out.myData[out.mySize - distance]);
				}
			}
		}
	}

	private static final class Output {
		byte[] myData = new byte[8192];
		int mySize;

		void write(int b) {
			if (mySize == myData.length) {
				myData = Arrays.copyOf(myData, 2 * mySize);
			}
			myData[mySize++] = (byte) b;
		}

		void write(byte[] b, int offset, int length) {
			for (int i = 0; i < length; ++i) {
				write(b[offset + i]);
			}
		}
	}

	private static int u16(byte[] d, int i) {
		return i + 2 <= d.length ? ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF) : 0;
	}

	private static int u32(byte[] d, int i) {
		return i + 4 <= d.length ? (u16(d, i) << 16) | u16(d, i + 2) : 0;
	}

	private static byte[] readAll(ZLFile file) {
		try {
			return file.getBytes();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}
}
