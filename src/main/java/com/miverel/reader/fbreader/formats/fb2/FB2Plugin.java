/*
 * Format plugin for FB2 files, chosen by file extension; each call creates a fresh reader, so no
 * parse state is kept between books.
 */
package com.miverel.reader.fbreader.formats.fb2;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

public class FB2Plugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		// The comparison ignores case, so ".FB2" is accepted.
		return "fb2".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public boolean readMetaInfo(Book book) {
		return new FB2MetaInfoReader(book).readMetaInfo();
	}

	@Override
	public boolean readModel(BookModel model) {
		return new FB2Reader(model).readBook();
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return new FB2CoverReader().readCover(file);
	}

	@Override
	public String readAnnotation(ZLFile file) {
		// Annotations are not read; null for every file.
		return null;
	}
}
