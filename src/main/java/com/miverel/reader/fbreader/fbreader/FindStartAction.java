/*
 * Action that leaves text search: it calls findStart, clears the find results on the text view,
 * then sets the reader's isTextSearchControls flag to false.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.Reader;

class FindStartAction extends FBAction {
	FindStartAction(ReaderApp fbreader) {
		super(fbreader);
	}



	@Override
	public void run() {
		readerapp.getTextView().findStart();
		readerapp.getTextView().clearFindResults();
		Reader.Instance.isTextSearchControls = false;
	}
}
