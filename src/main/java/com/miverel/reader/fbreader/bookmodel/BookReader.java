/*
 * Holds back a paragraph's start and its leading controls until content arrives, then writes them
 * to the current text model in order. myParagraphOpen and myParagraphStored track these two
 * stages, and myPendingControls holds what is waiting. The kind stack reopens styles that span
 * paragraphs at each new paragraph. setMainTextModel must come before any paragraph is begun.
 */
package com.miverel.reader.fbreader.bookmodel;

import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;
import com.miverel.reader.zlibrary.text.model.ZLTextPlainModel;

import java.util.ArrayList;

/**
 * Writes a book into its model. A begun paragraph is stored only when text or an image reaches it,
 * so an open paragraph that stays empty is neither counted nor kept; paragraphs of other kinds than
 * TEXT_PARAGRAPH are stored at once, empty or not. Controls given before the first content wait for
 * it; controls given while no paragraph is open are dropped.
 */
public class BookReader {
	public final BookModel Model;

	private ZLTextPlainModel myCurrentTextModel;
	private boolean myParagraphOpen;
	private boolean myParagraphStored;
	private byte myParagraphKind;
	/**
	 * Each entry holds a kind, a start flag and a hyperlink label; a null label marks a plain
	 * control.
	 */
	private final ArrayList<Object[]> myPendingControls = new ArrayList<Object[]>();
	/**
	 * Kinds that are reopened as start controls at the head of every paragraph begun while they
	 * are on the stack.
	 */
	private final ArrayList<Byte> myKindStack = new ArrayList<Byte>();

	public BookReader(BookModel model) {
		Model = model;
	}

	/** Makes the book text the write target; what was written before stays, new text is appended. */
	public void setMainTextModel() {
		myCurrentTextModel = Model.BookTextModel;
	}

	public void unsetCurrentTextModel() {
		endParagraph();
		myCurrentTextModel = null;
	}

	public void pushKind(byte kind) {
		myKindStack.add(kind);
	}

	public void popKind() {
		if (!myKindStack.isEmpty()) {
			myKindStack.remove(myKindStack.size() - 1);
		}
	}

	public void beginParagraph() {
		beginParagraph(ZLTextParagraph.Kind.TEXT_PARAGRAPH);
	}

	/** An open paragraph is ended first. The controls of the kind stack are opened again. */
	public void beginParagraph(byte kind) {
		endParagraph();
		// Without a text model nothing opens, so later text and controls are dropped until the
		// next paragraph that has a model.
		if (myCurrentTextModel == null) {
			return;
		}
		myParagraphOpen = true;
		myParagraphKind = kind;
		for (byte k : myKindStack) {
			myPendingControls.add(new Object[] { k, Boolean.TRUE, null });
		}
		// Example: an END_OF_SECTION_PARAGRAPH is created here with no content, while a
		// TEXT_PARAGRAPH waits for addData or addImageReference.
		if (kind != ZLTextParagraph.Kind.TEXT_PARAGRAPH) {
			storeParagraph();
		}
	}

	public void endParagraph() {
		myParagraphOpen = false;
		myParagraphStored = false;
		myPendingControls.clear();
	}

	public void insertEndOfSectionParagraph() {
		beginParagraph(ZLTextParagraph.Kind.END_OF_SECTION_PARAGRAPH);
		endParagraph();
	}

	private boolean storeParagraph() {
		if (!myParagraphOpen) {
			return false;
		}
		if (!myParagraphStored) {
			myParagraphStored = true;
			// The paragraph is created before its pending controls are written in the order given,
			// so the reopened stack kinds come first.
			myCurrentTextModel.createParagraph(myParagraphKind);
			for (Object[] c : myPendingControls) {
				if (c[2] == null) {
					myCurrentTextModel.addControl((Byte)c[0], (Boolean)c[1]);
				} else {
					myCurrentTextModel.addHyperlinkControl((Byte)c[0], (String)c[2]);
				}
			}
			myPendingControls.clear();
		}
		return true;
	}

	public void addControl(byte kind, boolean start) {
		// Once the paragraph is stored, controls go straight to the model; before that they queue
		// behind it.
		if (myParagraphStored) {
			myCurrentTextModel.addControl(kind, start);
		} else if (myParagraphOpen) {
			myPendingControls.add(new Object[] { kind, start, null });
		}
	}

	public void addHyperlinkControl(byte kind, String label) {
		if (myParagraphStored) {
			myCurrentTextModel.addHyperlinkControl(kind, label);
		} else if (myParagraphOpen) {
			myPendingControls.add(new Object[] { kind, Boolean.TRUE, label });
		}
	}

	public void addData(char[] data) {
		addData(data, 0, data.length, false);
	}

	/** The chars are copied at once; runs added one after another join into one text. */
	public void addData(char[] data, int offset, int length, boolean copy) {
		// A zero length never stores a paragraph, so an empty run cannot make an empty paragraph
		// appear.
		if (length > 0 && storeParagraph()) {
			myCurrentTextModel.addText(data, offset, length);
		}
	}

	public void addImageReference(String imageId, short vOffset) {
		if (storeParagraph()) {
			myCurrentTextModel.addImage(imageId, vOffset);
		}
	}

	public void addImage(String imageId, ZLImage image) {
		Model.addImage(imageId, image);
	}
}
