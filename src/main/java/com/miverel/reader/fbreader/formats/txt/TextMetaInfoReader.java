/*
 * Fills in a plain text book's metadata from its file: title, language "zh", an encoding guessed
 * from the first bytes, an author line made of name and size, and the tag "txt".
 */
package com.miverel.reader.fbreader.formats.txt;

import com.miverel.reader.fbreader.formats.util.MiscUtil;
import com.miverel.reader.fbreader.library.Book;

import java.io.IOException;
import java.io.InputStream;

public class TextMetaInfoReader {
	private final Book myBook;

	public TextMetaInfoReader(Book book) {
		myBook = book;
		myBook.setTitle(null);
		myBook.setLanguage(null);
	}

	public boolean dontCacheAttributeValues() {
		return true;
	}

	public boolean readMetaInfo() {
		// This one file name gets a fixed title instead of its own name.
		if (myBook.File.getName(false).equals("iydbiji.txt")) {
			myBook.setTitle("i\u60a6\u8bfb\u6279\u6ce8");
		} else {
			myBook.setTitle(myBook.File.getName(false));
		}
		myBook.setLanguage("zh");
		try {
			InputStream is = myBook.File.getInputStream();
			byte[] fileBytes = new byte[1024];
			try {
				// A single read may fill fewer than 1024 bytes, and the rest of the array stays
				// zero.
				is.read(fileBytes);
			} finally {
				is.close();
			}
			myBook.setEncoding(MiscUtil.getEncodingByFileBytes(fileBytes));
			myBook.setBooktype(1);
			myBook.setHasDowloandContent(false);
			myBook.setLocalBook(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The size is in whole kilobytes, rounded down, so 1500 bytes gives "1k".
		myBook.addAuthor(new StringBuilder(
				String.valueOf(myBook.File.getName(false))).append("  ")
				.append(myBook.File.size() / 1024).append("k").toString());
		myBook.addTag("txt");
		return true;
	}
}
