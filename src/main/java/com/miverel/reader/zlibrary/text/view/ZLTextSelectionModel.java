/*
 * Keeps a word-level text selection as two ends: an anchor set by start and a free end moved by
 * extendTo. getRange puts the two ends in text order, whichever way the selection was dragged. The
 * owning view uses contains for painting, getText for copying and getStartPositionLocation for
 * placing UI near the first word. Selection rests on the current page's element map, so points
 * only resolve to words laid out on that page.
 */
package com.miverel.reader.zlibrary.text.view;

public class ZLTextSelectionModel {
	/**
	 * Left is never after Right in position order, because getRange builds it that way.
	 */
	public static class Range {
		public final ZLTextPosition Left;
		public final ZLTextPosition Right;

		Range(ZLTextPosition left, ZLTextPosition right) {
			Left = left;
			Right = right;
		}
	}

	/**
	 * Pixel bounds of a laid-out element, with inclusive ends, copied from a ZLTextElementArea.
	 */
	public static class Location {
		public int startX;
		public int startY;
		public int endX;
		public int endY;
	}

	/**
	 * Holds its own copies of the three indices taken at construction, so the selection does not
	 * depend on the area object it was built from.
	 */
	public static class BoundElement extends ZLTextPosition {
		private final int myParagraphIndex;
		private final int myElementIndex;
		private final int myCharIndex;

		public BoundElement(ZLTextPosition position) {
			myParagraphIndex = position.getParagraphIndex();
			myElementIndex = position.getElementIndex();
			myCharIndex = position.getCharIndex();
		}

		public int getParagraphIndex() {
			return myParagraphIndex;
		}

		public int getElementIndex() {
			return myElementIndex;
		}

		public int getCharIndex() {
			return myCharIndex;
		}
	}

	private final ZLTextView myView;
	private BoundElement myAnchor;
	private BoundElement myEnd;

	ZLTextSelectionModel(ZLTextView view) {
		myView = view;
	}

	/**
	 * The anchor alone decides emptiness; clear and start always set or null it together with the
	 * end.
	 */
	public boolean isEmpty() {
		return myAnchor == null;
	}

	public void clear() {
		myAnchor = null;
		myEnd = null;
	}

	/** Starts a selection at the word under the point; false when there is none. */
	public boolean start(int x, int y) {
		final ZLTextElementArea area = myView.myCurrentPage.TextElementMap.find(x, y);
		// Spaces, images and points outside any element leave the current selection untouched and
		// report false.
		if (area == null || !(area.Element instanceof ZLTextWord)) {
			return false;
		}
		// Both ends start on the same word, so a fresh selection covers exactly that one word.
		myAnchor = myEnd = new BoundElement(area);
		return true;
	}

	/** Moves the free end of the selection to the word under the point. */
	public boolean extendTo(int x, int y) {
		// Dragging without an anchor behaves like a press, so a selection can begin on a move.
		if (myAnchor == null) {
			return start(x, y);
		}
		final ZLTextElementArea area = myView.myCurrentPage.TextElementMap.find(x, y);
		if (area == null || !(area.Element instanceof ZLTextWord)) {
			return false;
		}
		// Only the free end changes, so dragging back past the anchor reverses the order; getRange
		// sorts that out.
		myEnd = new BoundElement(area);
		return true;
	}

	/** The first and the last selected word, or null without a selection. */
	public Range getRange() {
		if (myAnchor == null) {
			return null;
		}
		// compareTo returns 0 for a one-word selection, and then Left and Right are the same
		// object.
		return myAnchor.compareTo(myEnd) <= 0 ? new Range(myAnchor, myEnd) : new Range(myEnd, myAnchor);
	}

	boolean contains(ZLTextPosition position) {
		final Range range = getRange();
		// inRange ignores char indices, so any part of a word between the two ends counts as
		// selected.
		return range != null && ZLTextView.inRange(position, range.Left, range.Right);
	}

	public String getText() {
		final Range range = getRange();
		return range == null ? "" : myView.getText(range.Left, range.Right);
	}

	/** Bounds of the first selected word when it is on the current page, else null. */
	public Location getStartPositionLocation() {
		final Range range = getRange();
		if (range == null) {
			return null;
		}
		// Returns the first area in map order that matches the paragraph and element. A word split
		// across lines yields only its first piece.
		for (ZLTextElementArea area : myView.myCurrentPage.TextElementMap) {
			if (area.getParagraphIndex() == range.Left.getParagraphIndex() && area.getElementIndex() == range.Left.getElementIndex()) {
				final Location location = new Location();
				location.startX = area.XStart;
				location.startY = area.YStart;
				location.endX = area.XEnd;
				location.endY = area.YEnd;
				return location;
			}
		}
		return null;
	}
}
