/*
 * Clears the text view's search results and sets the reader's text-search flag to false.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.Reader;

class ClearFindResultsAction extends FBAction {
	ClearFindResultsAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		readerapp.getTextView().clearFindResults();
		Reader.Instance.isTextSearchControls=false;
	}
}
