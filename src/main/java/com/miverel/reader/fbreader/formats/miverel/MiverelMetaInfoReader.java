package com.miverel.reader.fbreader.formats.miverel;

import com.miverel.reader.fbreader.constants.XMLNamespace;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

public class MiverelMetaInfoReader extends ZLXMLReaderAdapter implements XMLNamespace {
	private final Book myBook;

	public MiverelMetaInfoReader(Book book) {
		myBook = book;
		myBook.setTitle(null);
		myBook.setLanguage(null);
	}

	@Override
	public boolean dontCacheAttributeValues() {
		return true;
	}

	/**
	 * indexFile is not read. All values come from the book's own file. The author line holds the
	 * name and size, for example 204800 bytes gives "name  200k".
	 */
	public boolean readMetaInfo(ZLFile indexFile) {
		myBook.setTitle(myBook.File.getName(false));
		myBook.setLanguage("zh");
		myBook.setEncoding("UTF-8");
		myBook.addAuthor(new StringBuilder(
				String.valueOf(myBook.File.getName(false))).append("  ")
				.append(myBook.File.size() / 1024).append("k").toString());
		myBook.addTag("miverel zip");
		myBook.setBooktype(1);
		myBook.setHasDowloandContent(false);
		myBook.setLocalBook(true);
		return true;
	}
}
