/*
 * Layout state of one page: start and end cursors, the lines between them and the area of each
 * drawn element. reset clears all of it, including Prepared, so the page can be reused. contains
 * decides which bookmarks belong to the page, and an overlap test picks the notes.
 */
package com.miverel.reader.zlibrary.text.view;

import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;

import java.util.ArrayList;
import java.util.List;

/** One screen of text: the lines from StartCursor up to EndCursor and where each element lies. */
public final class ZLTextPage {
	public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
	public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
	public final ZLTextElementAreaVector TextElementMap = new ZLTextElementAreaVector();
	/** The stored notes on this page, filled by getPageSelectTxtData. */
	public List<BookSelectTxt> selectTxtslist = new ArrayList<BookSelectTxt>();
	final ArrayList<ZLTextLineInfo> Lines = new ArrayList<ZLTextLineInfo>();
	boolean Prepared;
	private final ZLTextView myView;

	ZLTextPage(ZLTextView view) {
		myView = view;
	}

	void reset() {
		StartCursor.reset();
		EndCursor.reset();
		Lines.clear();
		TextElementMap.clear();
		Prepared = false;
	}

	boolean contains(ZLTextPosition position) {
		// Start is inclusive and end exclusive, except that when EndCursor is at the end of the
		// text everything from the start on counts, so the final position falls on the last page.
		// A page with a null StartCursor contains nothing.
		return !StartCursor.isNull() && position.compareTo(StartCursor) >= 0
			&& (position.compareTo(EndCursor) < 0 || EndCursor.isEndOfText());
	}

	/** The open book's bookmarks that point into this page. */
	public List<Bookmark> getPageBookmark() {
		final List<Bookmark> list = new ArrayList<Bookmark>();
		final long bookId = myView.getBookId();
		// A book id of -1 or an unset cursor gives an empty list.
		if (bookId == -1 || StartCursor.isNull() || EndCursor.isNull()) {
			return list;
		}
		for (Bookmark bookmark : Bookmark.bookmarks()) {
			// The bookmark must belong to the open book and, as a text position, lie inside this
			// page.
			if (bookmark.getBookId() == bookId && contains(bookmark)) {
				list.add(bookmark);
			}
		}
		return list;
	}

	/** Fills selectTxtslist with the stored notes that overlap this page. */
	public void getPageSelectTxtData() {
		// A new list replaces the old one, so a list taken earlier keeps its contents.
		selectTxtslist = new ArrayList<BookSelectTxt>();
		if (StartCursor.isNull() || EndCursor.isNull()) {
			return;
		}
		for (BookSelectTxt note : myView.getNotes()) {
			// Overlap test, inclusive at both ends: taking positions as ordered points, a page
			// from 100 to 200 includes the notes 180–250 and 50–100 but not 201–250.
			if (note.getPosition0().compareTo(EndCursor) <= 0 && note.getPosition1().compareTo(StartCursor) >= 0) {
				selectTxtslist.add(note);
			}
		}
		// callers delete these notes next, so the view reads them again before it paints
		myView.reGetSelectTxtData();
	}
}

/**
 * One laid-out line, starting at a fixed element and char of Paragraph; its end and its
 * measurements are mutable fields filled in after construction.
 */
final class ZLTextLineInfo {
	final ZLTextParagraphCursor Paragraph;
	final int StartElement;
	final int StartChar;
	int EndElement;
	int EndChar;
	int Height;
	int Advance;
	int Top;

	ZLTextLineInfo(ZLTextParagraphCursor paragraph, int startElement, int startChar) {
		Paragraph = paragraph;
		StartElement = startElement;
		StartChar = startChar;
	}
}
