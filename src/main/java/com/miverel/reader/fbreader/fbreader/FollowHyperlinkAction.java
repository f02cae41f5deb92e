/*
 * Action that follows the text view's current hyperlink. isEnabled returns false when there is no
 * view or no current hyperlink, and run dereferences both without checking, so it relies on that
 * test.
 */
package com.miverel.reader.fbreader.fbreader;

public class FollowHyperlinkAction extends FBAction {
	FollowHyperlinkAction(ReaderApp fbreader) {
		super(fbreader);
	}

	public boolean isEnabled() {
		final FBView view = readerapp.getTextView();
		return view != null && view.getCurrentHyperlink() != null;
	}

	public void run() {
		final FBView view = readerapp.getTextView();
		view.followHyperlink(view.getCurrentHyperlink());
	}
}
