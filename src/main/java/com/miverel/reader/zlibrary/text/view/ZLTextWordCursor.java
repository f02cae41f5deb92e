/*
 * Marks a text position as a paragraph cursor plus an element index and a character offset within
 * that element. A null paragraph cursor means no position, for which getElement gives null and
 * getParagraphIndex gives 0. Word steps change the indexes without bounds checks, so callers test
 * the start and end predicates first. Paragraph steps go through the paragraph cursor's next or
 * previous and land on element 0.
 */
package com.miverel.reader.zlibrary.text.view;

public final class ZLTextWordCursor extends ZLTextPosition {
	private ZLTextParagraphCursor myParagraphCursor;
	private int myElementIndex;
	private int myCharIndex;

	public ZLTextWordCursor() {
	}

	public ZLTextWordCursor(ZLTextWordCursor cursor) {
		setCursor(cursor);
	}

	public ZLTextWordCursor(ZLTextParagraphCursor paragraphCursor) {
		setCursor(paragraphCursor);
	}

	/**
	 * Copies all three fields, so both cursors refer to the same paragraph cursor object but move
	 * independently afterwards.
	 */
	public void setCursor(ZLTextWordCursor cursor) {
		myParagraphCursor = cursor.myParagraphCursor;
		myElementIndex = cursor.myElementIndex;
		myCharIndex = cursor.myCharIndex;
	}

	public void setCursor(ZLTextParagraphCursor paragraphCursor) {
		myParagraphCursor = paragraphCursor;
		myElementIndex = 0;
		myCharIndex = 0;
	}

	public void reset() {
		myParagraphCursor = null;
		myElementIndex = 0;
		myCharIndex = 0;
	}

	public boolean isNull() {
		return myParagraphCursor == null;
	}

	public boolean isStartOfParagraph() {
		return myElementIndex == 0 && myCharIndex == 0;
	}

	public boolean isEndOfParagraph() {
		return myParagraphCursor != null && myElementIndex >= myParagraphCursor.getParagraphLength();
	}

	public boolean isStartOfText() {
		return isStartOfParagraph() && myParagraphCursor != null && myParagraphCursor.isFirst();
	}

	/**
	 * isEndOfParagraph is false for a null paragraph cursor, so the isLast call never runs on
	 * null.
	 */
	public boolean isEndOfText() {
		return isEndOfParagraph() && myParagraphCursor.isLast();
	}

	public ZLTextParagraphCursor getParagraphCursor() {
		return myParagraphCursor;
	}

	public ZLTextElement getElement() {
		return myParagraphCursor == null ? null : myParagraphCursor.getElement(myElementIndex);
	}

	public int getParagraphIndex() {
		return myParagraphCursor == null ? 0 : myParagraphCursor.Index;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public int getCharIndex() {
		return myCharIndex;
	}

	public void nextWord() {
		++myElementIndex;
		myCharIndex = 0;
	}

	public void previousWord() {
		--myElementIndex;
		myCharIndex = 0;
	}

	public boolean nextParagraph() {
		if (myParagraphCursor == null || myParagraphCursor.isLast()) {
			return false;
		}
		setCursor(myParagraphCursor.next());
		return true;
	}

	public boolean previousParagraph() {
		if (myParagraphCursor == null || myParagraphCursor.isFirst()) {
			return false;
		}
		setCursor(myParagraphCursor.previous());
		return true;
	}

	public void moveToParagraphStart() {
		myElementIndex = 0;
		myCharIndex = 0;
	}

	public void moveToParagraphEnd() {
		if (myParagraphCursor != null) {
			myElementIndex = myParagraphCursor.getParagraphLength();
			myCharIndex = 0;
		}
	}

	/**
	 * Negative indexes clamp to 0, and an element index past the paragraph goes to its end with
	 * char index 0; e.g. moveTo(12, 3) in a 10-element paragraph gives (10, 0).
	 */
	public void moveTo(int elementIndex, int charIndex) {
		myElementIndex = Math.max(0, elementIndex);
		myCharIndex = Math.max(0, charIndex);
		if (myParagraphCursor != null && myElementIndex >= myParagraphCursor.getParagraphLength()) {
			moveToParagraphEnd();
		}
	}
}
