/*
 * Scrolls the text view a short step in the direction fixed at construction, and is always
 * enabled.
 */
package com.miverel.reader.fbreader.fbreader;

class TrackballScrollingAction extends FBAction {
	private final boolean myForward;
	
	TrackballScrollingAction(ReaderApp fbreader, boolean forward) {
		super(fbreader);
		myForward = forward;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void run() {
		readerapp.getTextView().doShortScroll(myForward);
	}
}
