/*
 * Splits one model paragraph into layout elements and caches the result per model and index. The
 * constructor walks the paragraph's entries once, turning text runs into words and space markers
 * and tracking the open hyperlink, so words inside a link carry a ZLTextHyperlink. previous and
 * next go through the same cache, and isLast reads the model's live paragraph count.
 */
package com.miverel.reader.zlibrary.text.view;

import com.miverel.reader.zlibrary.text.model.ZLTextModel;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;

import java.util.ArrayList;
import java.util.HashMap;

/** The elements of one paragraph: words (one per CJK character), spaces, controls and images. */
public final class ZLTextParagraphCursor {
	/**
	 * Per-model map from paragraph index to cursor; all access goes through the synchronized
	 * static methods.
	 */
	private static final HashMap<ZLTextModel, HashMap<Integer, ZLTextParagraphCursor>> ourCache = new HashMap<ZLTextModel, HashMap<Integer, ZLTextParagraphCursor>>();
	private static final int CACHE_LIMIT = 256;

	public final ZLTextModel Model;
	public final int Index;
	private final byte myKind;
	private final ArrayList<ZLTextElement> myElements = new ArrayList<ZLTextElement>();

	public static synchronized ZLTextParagraphCursor cursor(ZLTextModel model, int index) {
		HashMap<Integer, ZLTextParagraphCursor> map = ourCache.get(model);
		if (map == null) {
			map = new HashMap<Integer, ZLTextParagraphCursor>();
			ourCache.put(model, map);
		}
		ZLTextParagraphCursor cursor = map.get(index);
		if (cursor == null) {
			cursor = new ZLTextParagraphCursor(model, index);
			// Once 256 paragraphs are cached, the next new cursor empties the model's whole map
			// rather than evicting one entry, and caching then starts over.
			if (map.size() >= CACHE_LIMIT) {
				map.clear();
			}
			// the last paragraph may still be growing while a reader appends
			if (index < model.getParagraphsNumber() - 1) {
				map.put(index, cursor);
			}
		}
		return cursor;
	}

	static synchronized void clearCache() {
		ourCache.clear();
	}

	private ZLTextParagraphCursor(ZLTextModel model, int index) {
		Model = model;
		Index = index;
		final ZLTextParagraph paragraph = model.getParagraph(index);
		myKind = paragraph.getKind();
		ZLTextHyperlink hyperlink = null;
		// The hyperlink state starts null in every paragraph, so a link still open at the end of
		// one paragraph does not carry into the next.
		for (ZLTextParagraph.EntryIterator it = paragraph.iterator(); it.hasNext(); ) {
			it.next();
			switch (it.getType()) {
				case ZLTextParagraph.Entry.TEXT:
					addText(it.getTextData(), it.getTextOffset(), it.getTextLength(), hyperlink);
					break;
				case ZLTextParagraph.Entry.CONTROL:
					myElements.add(new ZLTextElement.Control(it.getControlKind(), it.getControlIsStart()));
					// Only an end control of the same kind closes the link: after a
					// HYPERLINK_CONTROL of kind k, text, then an end CONTROL of kind k, the words
					// in between carry the link and the words after do not.
					if (hyperlink != null && !it.getControlIsStart() && it.getControlKind() == hyperlink.Type) {
						hyperlink = null;
					}
					break;
				case ZLTextParagraph.Entry.HYPERLINK_CONTROL:
					// Stored as a plain start control, so layout treats it like any other control.
					myElements.add(new ZLTextElement.Control(it.getControlKind(), true));
					hyperlink = new ZLTextHyperlink(it.getControlKind(), it.getHyperlinkId());
					break;
				case ZLTextParagraph.Entry.IMAGE:
					myElements.add(new ZLTextElement.Image(it.getImageId(), it.getImage()));
					break;
			}
		}
	}

	/**
	 * Chars from 0x2E80 up, except surrogate halves, and chars in 0x2010–0x206F each become a
	 * one-char word, so a line may break around them; for example '中' (U+4E2D) and an em dash
	 * (U+2014). Surrogates stay inside ordinary words, so a pair is never split.
	 */
	static boolean isBreakable(char c) {
		return c >= 0x2E80 && !Character.isSurrogate(c) || c >= 0x2010 && c <= 0x206F;
	}

	private void addText(char[] data, int offset, int length, ZLTextHyperlink hyperlink) {
		final int end = offset + length;
		int wordStart = -1;
		for (int i = offset; i < end; ++i) {
			final char c = data[i];
			// Whitespace, the no-break space included, separates words and never becomes part of
			// one.
			final boolean space = c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u00A0';
			if (!space && !isBreakable(c)) {
				if (wordStart == -1) {
					wordStart = i;
				}
				continue;
			}
			if (wordStart != -1) {
				myElements.add(new ZLTextWord(data, wordStart, i - wordStart, hyperlink));
				wordStart = -1;
			}
			if (space) {
				// Runs of whitespace collapse into one HSpace, even across text entries of the
				// paragraph, because the check looks at the last element made; "ab  c" gives word,
				// HSpace, word. HSpace is one shared object, so comparing by identity is enough.
				if (myElements.isEmpty() || myElements.get(myElements.size() - 1) != ZLTextElement.HSpace) {
					myElements.add(ZLTextElement.HSpace);
				}
			} else {
				myElements.add(new ZLTextWord(data, i, 1, hyperlink));
			}
		}
		// Flushes a word that runs to the end of the entry; the next text entry starts a new word,
		// so text on both sides of a control is never joined into one word.
		if (wordStart != -1) {
			myElements.add(new ZLTextWord(data, wordStart, end - wordStart, hyperlink));
		}
	}

	public int getParagraphLength() {
		return myElements.size();
	}

	public ZLTextElement getElement(int index) {
		// An out-of-range index, -1 included, gives null instead of an exception.
		return index >= 0 && index < myElements.size() ? myElements.get(index) : null;
	}

	public boolean isFirst() {
		return Index == 0;
	}

	public boolean isLast() {
		// Uses the model's current count, so the last paragraph of a model still being written
		// stops being last once another paragraph is added.
		return Index + 1 >= Model.getParagraphsNumber();
	}

	public boolean isEndOfSection() {
		return myKind == ZLTextParagraph.Kind.END_OF_SECTION_PARAGRAPH;
	}

	public ZLTextParagraphCursor previous() {
		// Gives null at either end of the text; otherwise the neighbour comes from the cache.
		return isFirst() ? null : cursor(Model, Index - 1);
	}

	public ZLTextParagraphCursor next() {
		return isLast() ? null : cursor(Model, Index + 1);
	}
}
