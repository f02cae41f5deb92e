/*
 * One paragraph of a text model: a kind, plus typed entries read through an iterator. Which of the
 * iterator's getters apply depends on getType.
 */
package com.miverel.reader.zlibrary.text.model;

import com.miverel.reader.zlibrary.core.image.ZLImage;

public interface ZLTextParagraph {
	interface Kind {
		byte TEXT_PARAGRAPH = 0;
		byte EMPTY_LINE_PARAGRAPH = 1;
		byte END_OF_SECTION_PARAGRAPH = 4;
	}

	interface Entry {
		byte TEXT = 1;
		byte CONTROL = 2;
		byte HYPERLINK_CONTROL = 3;
		byte IMAGE = 4;
	}

	/** Walks the entries of one paragraph in the order they were written. */
	interface EntryIterator {
		boolean hasNext();
		/** Moves to the next entry; call before reading the first one. */
		void next();
		byte getType();

		/**
		 * For TEXT entries; the array may hold other text too, so only the getTextLength chars
		 * from getTextOffset belong to this entry.
		 */
		char[] getTextData();
		int getTextOffset();
		int getTextLength();

		/**
		 * For CONTROL and HYPERLINK_CONTROL entries.
		 */
		byte getControlKind();
		boolean getControlIsStart();

		/** For HYPERLINK_CONTROL: the label given to addHyperlinkControl. */
		String getHyperlinkId();

		String getImageId();
		/** The image registered under getImageId(), or null. */
		ZLImage getImage();
	}

	byte getKind();

	EntryIterator iterator();
}
