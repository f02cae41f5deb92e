/*
 * An abstract text position made of a paragraph index, an element index and a char index.
 * Subclasses supply the three values, and positions are ordered by paragraph first, then element,
 * then char.
 */
package com.miverel.reader.zlibrary.text.view;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
	public abstract int getParagraphIndex();
	public abstract int getElementIndex();
	public abstract int getCharIndex();

	/**
	 * The signed difference of the first differing component, so -1 and 1 mean neighbours; positions
	 * in different paragraphs are at least 2 apart.
	 */
	public int compareTo(ZLTextPosition position) {
		int diff = getParagraphIndex() - position.getParagraphIndex();
		if (diff != 0) {
			// Doubling keeps every cross-paragraph result at 2 or more in size. For example,
			// paragraph 3 against paragraph 4 gives -2, even when the elements are adjacent.
			return 2 * diff;
		}
		diff = getElementIndex() - position.getElementIndex();
		return diff != 0 ? diff : getCharIndex() - position.getCharIndex();
	}

	public boolean samePositionAs(ZLTextPosition position) {
		return compareTo(position) == 0;
	}

	@Override
	public String toString() {
		// Prints the runtime class name, for example "ZLTextFixedPosition 3 0 5".
		return getClass().getSimpleName() + " " + getParagraphIndex() + " " + getElementIndex() + " " + getCharIndex();
	}
}
