/*
 * Records the page rectangle of one laid-out element along with its text position, so a point on
 * the screen can be mapped back to a place in the text.
 */
package com.miverel.reader.zlibrary.text.view;

/** Where one element (or the part of a word from CharIndex on, Length chars) lies on the page. */
public final class ZLTextElementArea extends ZLTextFixedPosition {
	public final int XStart;
	public final int XEnd;
	public final int YStart;
	public final int YEnd;
	public final int Length;
	final ZLTextElement Element;

	ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int length, ZLTextElement element, int xStart, int xEnd, int yStart, int yEnd) {
		super(paragraphIndex, elementIndex, charIndex);
		Length = length;
		Element = element;
		XStart = xStart;
		XEnd = xEnd;
		YStart = yStart;
		YEnd = yEnd;
	}

	/**
	 * Bounds are inclusive on all four sides, so a point on an edge shared by two areas matches
	 * both, and find returns the first one in the list.
	 */
	boolean contains(int x, int y) {
		return x >= XStart && x <= XEnd && y >= YStart && y <= YEnd;
	}
}
