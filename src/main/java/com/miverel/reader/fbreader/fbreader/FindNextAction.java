/*
 * Action that jumps to the next search match in the text view; it is enabled only when a view
 * exists and canFindNext is true.
 */
package com.miverel.reader.fbreader.fbreader;

class FindNextAction extends FBAction {
	FindNextAction(ReaderApp fbreader) {
		super(fbreader);
	}

	public boolean isEnabled() {
		final FBView view = readerapp.getTextView();
		return view != null && view.canFindNext();
	}

	public void run() {
		readerapp.getTextView().findNext();
	}
}
