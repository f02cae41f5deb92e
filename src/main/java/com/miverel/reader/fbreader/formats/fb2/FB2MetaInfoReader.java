/*
 * Reads book metadata from an FB2 file with an XML handler whose state is one flag for being
 * inside title-info and two buffers, one for the current element's text and one for the author
 * being assembled. Element ends route that text into the Book: title, language, or name parts
 * joined into an author. Parsing stops at the end of the first title-info or at the start of any
 * body, so the rest of the file is not read.
 */
package com.miverel.reader.fbreader.formats.fb2;

import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

/**
 * Title, authors and language from the title-info of the description; the body is not parsed.
 */
class FB2MetaInfoReader extends ZLXMLReaderAdapter {
	private final Book myBook;
	private boolean myInTitleInfo;
	private StringBuilder myText;
	private StringBuilder myAuthor;

	FB2MetaInfoReader(Book book) {
		myBook = book;
	}

	/**
	 * The title is reset first so a title from an earlier read cannot survive a file that has
	 * none.
	 */
	boolean readMetaInfo() {
		myBook.setTitle(null);
		if (!read(myBook.File)) {
			return false;
		}
		// A missing or empty book-title falls back to the file's getName(false).
		if (myBook.getTitle() == null || myBook.getTitle().length() == 0) {
			myBook.setTitle(myBook.File.getName(false));
		}
		myBook.setLocalBook(true);
		return true;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		tag = FB2Reader.local(tag);
		if ("title-info".equals(tag)) {
			myInTitleInfo = true;
		} else if ("body".equals(tag)) {
			// Returning true ends the parse; metadata after the first body is never seen.
			return true;
		} else if (myInTitleInfo) {
			if ("author".equals(tag)) {
				myAuthor = new StringBuilder();
			} else if ("book-title".equals(tag) || "lang".equals(tag) || myAuthor != null) {
				// Inside an author, every child element gets a fresh buffer, so each name part is
				// captured separately.
				myText = new StringBuilder();
			}
		}
		return false;
	}

	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
		if (myText != null) {
			myText.append(ch, start, length);
		}
	}

	@Override
	public boolean endElementHandler(String tag) {
		tag = FB2Reader.local(tag);
		// The buffer is dropped at every end tag, so only text since the last start tag counts.
		final String text = myText != null ? myText.toString().trim() : "";
		myText = null;
		if ("title-info".equals(tag)) {
			myInTitleInfo = false;
			// Only the first title-info is read; the parse ends here.
			return true;
		} else if (!myInTitleInfo) {
		} else if ("book-title".equals(tag)) {
			myBook.setTitle(text);
		} else if ("lang".equals(tag)) {
			myBook.setLanguage(text);
		} else if ("author".equals(tag) && myAuthor != null) {
			// An author with nothing but skipped parts, such as a nickname only, is not added.
			if (myAuthor.length() > 0) {
				myBook.addAuthor(myAuthor.toString());
			}
			myAuthor = null;
		} else if (myAuthor != null && text.length() > 0 && !"nickname".equals(tag) && !"email".equals(tag) && !"id".equals(tag) && !"home-page".equals(tag)) {
			// Parts are joined with single spaces: first-name "Anna", middle-name "M", last-name
			// "Berg" give "Anna M Berg".
			myAuthor.append(myAuthor.length() > 0 ? " " : "").append(text);
		}
		return false;
	}
}
