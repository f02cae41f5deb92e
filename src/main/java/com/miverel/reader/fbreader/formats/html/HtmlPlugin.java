/*
 * Reads .html, .htm and .xhtml files, chosen by extension alone. Meta info is only the file name
 * used as the title, and the result reports whether the file exists. The text goes through
 * XHTMLReader into the main text model, with h1/h2 entries added under the TOC root. No cover or
 * annotation is offered.
 */
package com.miverel.reader.fbreader.formats.html;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.formats.xhtml.XHTMLReader;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

public class HtmlPlugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		final String extension = file.getExtension();
		return "html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension) || "xhtml".equalsIgnoreCase(extension);
	}

	@Override
	public boolean readMetaInfo(Book book) {
		book.setTitle(book.File.getName(false));
		book.setLocalBook(true);
		// The title and local flag are set even when the file is missing; only the return value
		// reports that.
		return book.File.exists();
	}

	/** The h1 and h2 headings make the table of contents. */
	@Override
	public boolean readModel(BookModel model) {
		final BookReader reader = new BookReader(model);
		reader.setMainTextModel();
		// unsetCurrentTextModel runs whatever readFile returned, so the main text model is always
		// released.
		final boolean result = new XHTMLReader(reader, model.TOCTree).readFile(model.Book.File);
		reader.unsetCurrentTextModel();
		return result;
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
