/*
 * A table-of-contents node holding display text and a Reference to a paragraph index in a text
 * model; both are null until set. The protected constructor makes a node with no parent, as
 * BookModel's own TOCTree is made. The public one passes the parent on to ZLTree.
 */
package com.miverel.reader.fbreader.bookmodel;

import com.miverel.reader.zlibrary.core.tree.ZLTree;
import com.miverel.reader.zlibrary.text.model.ZLTextModel;

public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;

	protected TOCTree() {
	}

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(ZLTextModel model, int paragraphIndex) {
		myReference = new Reference(paragraphIndex, model);
	}

	public static class Reference {
		public final int ParagraphIndex;
		public final ZLTextModel Model;

		public Reference(final int paragraphIndex, final ZLTextModel model) {
			ParagraphIndex = paragraphIndex;
			Model = model;
		}
	}
}
