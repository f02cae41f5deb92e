/*
 * Handles files with a zip or bok extension, in any letter case. Metadata is filled in only when
 * an index entry ending in "0.txt" is found, the text comes from MiverelBookReader, and no cover
 * or annotation is provided.
 */
package com.miverel.reader.fbreader.formats.miverel;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

import java.util.Iterator;

public class MiverelPlugin extends FormatPlugin {
	public boolean acceptsFile(ZLFile file) {
		String extension = file.getExtension();
		return extension.equalsIgnoreCase("zip")
				|| extension.equalsIgnoreCase("bok");
	}

	/**
	 * Returns the file itself if its path ends in "0.txt", otherwise the first child whose path
	 * does. It returns null if there is none.
	 */
	private ZLFile getIndexFile(ZLFile bookFile) {
		if (!bookFile.getPath().endsWith("0.txt")) {
			Iterator<ZLFile> iterator = bookFile.children().iterator();
			while (true) {
				if (iterator.hasNext()) {
					ZLFile file = iterator.next();
					if (file.getPath().endsWith("0.txt")) {
						bookFile = file;
						break;
					}
				} else {
					bookFile = null;
					break;
				}
			}
		}
		return bookFile;
	}

	public boolean readMetaInfo(Book book) {
		ZLFile indexFile = getIndexFile(book.File);
		if (indexFile != null) {
			return new MiverelMetaInfoReader(book).readMetaInfo(indexFile);
		}
		// Without an index entry the book gets no metadata and is reported as unreadable.
		return false;
	}

	public boolean readModel(BookModel model) {
		model.Book.File.setCached(true);
		return new MiverelBookReader(model).readBook();
	}

	public ZLImage readCover(ZLFile file) {
		return null;
	}

	public String readAnnotation(ZLFile file) {
		return null;
	}
}
