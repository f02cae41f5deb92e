/*
 * Takes only directories whose extension is miverel, and hands them to NewMiverelMetaInfoReader
 * and NewMiverelBookReader. Meta info is read from the list.txt file inside the directory, whose
 * path is built by appending "/list.txt" to the directory path. The book file is flagged as cached
 * before its model is read. Neither a cover nor an annotation is given.
 */
package com.miverel.reader.fbreader.formats.newsensky;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

/**
 * A book directory named "<id>.miverel" whose list.txt names the chapter files.
 */
public class NewMiverelPlugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		return "miverel".equalsIgnoreCase(file.getExtension()) && file.isDirectory();
	}

	@Override
	public boolean readMetaInfo(Book book) {
		return new NewMiverelMetaInfoReader(book).readMetaInfo(ZLFile.createFileByPath(book.File.getPath() + "/list.txt"));
	}

	@Override
	public boolean readModel(BookModel model) {
		model.Book.File.setCached(true);
		return new NewMiverelBookReader(model).readBook();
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
