/*
 * Action that jumps to the previous search match. isEnabled checks for a missing text view before
 * asking canFindPrevious, while run assumes the view exists.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.text.view.ZLTextView;

class FindPreviousAction extends FBAction {
	FindPreviousAction(ReaderApp fbreader) {
		super(fbreader);
	}

	public boolean isEnabled() {
		final ZLTextView view = readerapp.getTextView();
		return view != null && view.canFindPrevious();
	}

	public void run() {
		readerapp.getTextView().findPrevious();
	}
}
