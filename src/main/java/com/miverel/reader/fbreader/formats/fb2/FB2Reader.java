/*
 * Builds the text model of an FB2 book as an XML handler driving a BookReader. readBook points the
 * BookReader at the main text model, runs the parse and then unsets it, so the handlers below
 * append only during that window. State is shared between handlers: a stack with one slot per open
 * section, holding its TOC entry or null until a title fills it; a title buffer that is non-null
 * only inside a title; and flags for being in a body, in a binary or in an open paragraph. Text
 * outside paragraphs and binary data never reach the model.
 */
package com.miverel.reader.fbreader.formats.fb2;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;

import java.util.ArrayList;

/**
 * Reads the bodies of an FB2 file. Every section starts a TOC entry (nested like the sections)
 * named by its title and pointing at the title's first paragraph; top-level sections after the
 * first are preceded by an end-of-section paragraph. Titles get control 1 (body title and
 * top-level sections) or 3 (deeper sections, subtitles); emphasis and strong get 17 and 18.
 */
class FB2Reader extends ZLXMLReaderAdapter {
	private final BookModel myModel;
	private final BookReader myReader;
	private boolean myInBody;
	/**
	 * One slot per open section, nested like the XML; a slot stays null until that section's first
	 * non-empty title creates its entry.
	 */
	private final ArrayList<TOCTree> mySections = new ArrayList<TOCTree>();
	/**
	 * Number of sections open when the current title started: 0 for a body title, 1 for a
	 * top-level section.
	 */
	private int myTitleDepth = -1;
	private byte myTitleControl;
	private StringBuilder myTitleText;
	/**
	 * Paragraph count when the title began, which is the index its first paragraph gets.
	 */
	private int myTitleIndex;
	/**
	 * A single flag, not a depth; closing any paragraph-level element clears it.
	 */
	private boolean myParagraphOpen;
	private boolean myInBinary;

	FB2Reader(BookModel model) {
		myModel = model;
		myReader = new BookReader(model);
	}

	boolean readBook() {
		myReader.setMainTextModel();
		final boolean result = read(myModel.Book.File);
		myReader.unsetCurrentTextModel();
		// A parse that succeeds but yields no paragraphs still counts as failure.
		return result && myModel.BookTextModel.getParagraphsNumber() > 0;
	}

	/**
	 * Drops any namespace prefix: "l:href" gives "href", and a name without a colon is unchanged
	 * because indexOf returns -1.
	 */
	static String local(String tag) {
		return tag.substring(tag.indexOf(':') + 1);
	}

	/**
	 * Matches the first attribute whose local name is href, whatever its prefix, e.g. "xlink:href"
	 * or "l:href"; null when none has one.
	 */
	static String href(ZLStringMap attributes) {
		for (int i = 0; i < attributes.getSize(); ++i) {
			if (local(attributes.getKey(i)).equals("href")) {
				return attributes.getValue(attributes.getKey(i));
			}
		}
		return null;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		tag = local(tag);
		if ("body".equals(tag)) {
			myInBody = true;
		} else if ("binary".equals(tag)) {
			myInBinary = true;
		} else if (!myInBody) {
		} else if ("section".equals(tag)) {
			// An empty stack means a top-level section; the end-of-section paragraph goes in only
			// if text already exists, so nothing precedes the book's first content.
			if (mySections.isEmpty() && myModel.BookTextModel.getParagraphsNumber() > 0) {
				myReader.insertEndOfSectionParagraph();
			}
			// The placeholder is filled later by this section's title, if any.
			mySections.add(null);
		} else if ("title".equals(tag)) {
			myTitleDepth = mySections.size();
			// Depth 0 or 1 gives 1, deeper gives 3: body > section > section > title has depth 2
			// and gets 3.
			myTitleControl = myTitleDepth <= 1 ? (byte) 1 : (byte) 3;
			myTitleText = new StringBuilder();
			myTitleIndex = myModel.BookTextModel.getParagraphsNumber();
		} else if ("p".equals(tag) || "v".equals(tag) || "subtitle".equals(tag) || "text-author".equals(tag)) {
			myReader.beginParagraph();
			myParagraphOpen = true;
			// Inside a title every paragraph, a subtitle included, gets the title control rather
			// than its own.
			if (myTitleText != null) {
				myReader.addControl(myTitleControl, true);
				// Title paragraphs are joined with a space: "Chapter 1" then "The Start" gives
				// "Chapter 1 The Start".
				if (myTitleText.length() > 0) {
					myTitleText.append(' ');
				}
			} else if ("subtitle".equals(tag)) {
				myReader.addControl((byte) 3, true);
			}
		} else if ("empty-line".equals(tag)) {
			// Begun and ended at once, so it carries no text.
			myReader.beginParagraph(ZLTextParagraph.Kind.EMPTY_LINE_PARAGRAPH);
			myReader.endParagraph();
		} else if ("emphasis".equals(tag)) {
			myReader.addControl((byte) 17, true);
		} else if ("strong".equals(tag)) {
			myReader.addControl((byte) 18, true);
		}
		return false;
	}

	@Override
	public boolean endElementHandler(String tag) {
		tag = local(tag);
		if ("body".equals(tag)) {
			myInBody = false;
		} else if ("binary".equals(tag)) {
			myInBinary = false;
		} else if (!myInBody) {
		} else if ("section".equals(tag)) {
			// Each section end pops the slot its start pushed.
			mySections.remove(mySections.size() - 1);
		} else if ("title".equals(tag) && myTitleText != null) {
			final String text = myTitleText.toString().trim();
			// Only the first non-empty title of a section makes an entry, and a body title (depth
			// 0) never does.
			if (myTitleDepth > 0 && text.length() > 0 && mySections.get(myTitleDepth - 1) == null) {
				TOCTree parent = myModel.TOCTree;
				// The parent is the nearest enclosing section that has an entry, else the root;
				// with slots [entry, null] a depth-3 title hangs under slot 0.
				for (int i = myTitleDepth - 2; i >= 0; --i) {
					if (mySections.get(i) != null) {
						parent = mySections.get(i);
						break;
					}
				}
				final TOCTree tree = new TOCTree(parent);
				tree.setText(text);
				// The reference points at the title's first paragraph, recorded when the title
				// started.
				tree.setReference(myModel.BookTextModel, myTitleIndex);
				mySections.set(myTitleDepth - 1, tree);
			}
			// Cleared whether or not an entry was made, so later paragraphs are not treated as
			// title text.
			myTitleText = null;
		} else if ("p".equals(tag) || "v".equals(tag) || "subtitle".equals(tag) || "text-author".equals(tag)) {
			if (myTitleText != null) {
				myReader.addControl(myTitleControl, false);
			} else if ("subtitle".equals(tag)) {
				myReader.addControl((byte) 3, false);
			}
			// The closing control is added before the paragraph ends so the styled run stays
			// inside that paragraph.
			myReader.endParagraph();
			myParagraphOpen = false;
		} else if ("emphasis".equals(tag)) {
			myReader.addControl((byte) 17, false);
		} else if ("strong".equals(tag)) {
			myReader.addControl((byte) 18, false);
		}
		return false;
	}

	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
		// Whitespace between block elements and base64 text in binary elements are both dropped
		// here.
		if (!myParagraphOpen || myInBinary) {
			return;
		}
		// A copy is made so line breaks and tabs become spaces without touching the parser's
		// buffer, and the title text gets the same characters as the model.
		final char[] data = new char[length];
		for (int i = 0; i < length; ++i) {
			final char c = ch[start + i];
			data[i] = c == '\n' || c == '\r' || c == '\t' ? ' ' : c;
		}
		myReader.addData(data, 0, length, false);
		// Title text is collected alongside the model so the TOC entry can be named when the title
		// closes.
		if (myTitleText != null) {
			myTitleText.append(data);
		}
	}
}
