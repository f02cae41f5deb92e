/*
 * Stores a reading position in a book as a bookmark with its text, model id, and creation and
 * access times, and persists it through BooksDatabase.Instance(). An id of -1 means the bookmark
 * is not stored. save() inserts it and takes the new row id. delete() removes the row and resets
 * the id to -1, so a later save() inserts it again under a new id. ByTimeComparator orders
 * bookmarks by the later of their creation and access dates.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.zlibrary.text.view.ZLTextPosition;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class Bookmark extends ZLTextPosition {
	/** Every stored bookmark of every book, in a new list the caller may change. */
	public static List<Bookmark> bookmarks() {
		return BooksDatabase.Instance().loadBookmarks();
	}

	/**
	 * Row id in the database, or -1 while the bookmark is unsaved.
	 */
	private long myId;
	private final long myBookId;
	private final String myText;
	private final Date myCreationDate;
	private Date myAccessDate;
	private final String myModelId;
	private final int myParagraphIndex;
	private final int myElementIndex;
	private final int myCharIndex;

	/**
	 * The database loader uses this to rebuild a stored bookmark with its row id and both dates as
	 * read.
	 */
	Bookmark(long id, long bookId, String text, Date creationDate, Date accessDate, String modelId, int paragraphIndex, int elementIndex, int charIndex) {
		myId = id;
		myBookId = bookId;
		myText = text;
		myCreationDate = creationDate;
		myAccessDate = accessDate;
		myModelId = modelId;
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public Bookmark(Book book, String text, String modelId, ZLTextPosition position) {
		// Starts unsaved (id -1), created now and never opened; the three indices are copied out
		// of position.
		this(-1, book.getId(), text, new Date(), null, modelId, position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	public long getId() {
		return myId;
	}

	public long getBookId() {
		return myBookId;
	}

	public String getText() {
		return myText;
	}

	public String getModelId() {
		return myModelId;
	}

	public Date getCreationDate() {
		return myCreationDate;
	}

	public Date getAccessDate() {
		return myAccessDate;
	}

	@Override
	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	@Override
	public int getElementIndex() {
		return myElementIndex;
	}

	@Override
	public int getCharIndex() {
		return myCharIndex;
	}

	/** Records the access; a later save() stores it. */
	public void onOpen() {
		myAccessDate = new Date();
	}

	/** Inserts a new (or deleted) bookmark, updates a stored one. */
	public void save() {
		if (myId == -1) {
			myId = BooksDatabase.Instance().saveBookmark(this);
		} else {
			BooksDatabase.Instance().updateBookmark(this);
		}
	}

	public void delete() {
		if (myId != -1) {
			BooksDatabase.Instance().deleteBookmark(this);
			myId = -1;
		}
	}

	private Date getTime() {
		// The access date wins only when it is set and is later than the creation date.
		return myAccessDate != null && myAccessDate.after(myCreationDate) ? myAccessDate : myCreationDate;
	}

	/** Most recently created or opened first. */
	public static class ByTimeComparator implements Comparator<Bookmark> {
		public int compare(Bookmark bm0, Bookmark bm1) {
			return bm1.getTime().compareTo(bm0.getTime());
		}
	}
}
