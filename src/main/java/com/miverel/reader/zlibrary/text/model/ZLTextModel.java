/*
 * Read access to a text as indexed paragraphs of entries, with an id and a total text length.
 */
package com.miverel.reader.zlibrary.text.model;

public interface ZLTextModel {
	String getId();

	/** Paragraphs written so far; grows while a reader appends. */
	int getParagraphsNumber();

	ZLTextParagraph getParagraph(int index);

	/** Chars of text written so far. */
	int getTextLength();
}
