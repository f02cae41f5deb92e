/*
 * Table of contents action that passes no activity class to RunActivityAction. It is visible only
 * when a book model exists and its TOC tree has children.
 */
package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowTOCAction extends RunActivityAction {
	ShowTOCAction(Reader baseActivity, ReaderApp fbreader) {
		super(baseActivity, fbreader, null);
	}

	@Override
	public boolean isVisible() {
		return readerapp.Model != null && readerapp.Model.TOCTree.hasChildren();
	}
}
