/*
 * Defines the storage operations for books, reading positions, bookmarks and selected-text notes,
 * and holds one shared instance that other code reaches through Instance(). The bookmark methods
 * are protected, so code outside this package saves bookmarks through Bookmark rather than calling
 * them directly.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;

import java.util.List;

public abstract class BooksDatabase {
	private static BooksDatabase ourInstance;

	public static BooksDatabase Instance() {
		return ourInstance;
	}

	protected BooksDatabase() {
		// The most recently constructed subclass becomes the shared instance; Instance() returns
		// null before any is built.
		ourInstance = this;
	}

	protected abstract Book loadBook(long bookId);
	protected abstract Book loadBookByFile(ZLFile file);
	/** Inserts the book when its id is -1, else updates it; returns its id. */
	protected abstract long saveBookInfo(Book book);

	protected abstract ZLTextPosition getStoredPosition(long bookId);
	protected abstract void storePosition(long bookId, ZLTextPosition position);

	protected abstract List<Bookmark> loadBookmarks();
	protected abstract long saveBookmark(Bookmark bookmark);
	protected abstract void updateBookmark(Bookmark bookmark);
	protected abstract void deleteBookmark(Bookmark bookmark);

	public abstract List<BookSelectTxt> listBookSelectTxts(long bookId);
	public abstract List<BookSelectTxt> listAllBookSelectTxts();
	public abstract long saveBookSelectTxt(BookSelectTxt txt);
	public abstract boolean updateBookSelectTxt(BookSelectTxt txt);
	public abstract void deleteBookSelectTxt(BookSelectTxt txt);
	/** One entry per book that has notes. */
	public abstract List<BookInfo> listSelectTxtBookinfo();
}
