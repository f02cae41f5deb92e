/*
 * Turns the page when a volume key is pressed, and is enabled only while the volume-keys option is
 * set. It first asks the tools singleton whether the chapter the turn reaches needs payment, and
 * if so opens the pay screen instead. Otherwise, with the page-turn animation option on, it places
 * a simulated touch point before scrolling the page.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.miverel.singlebook.tools;

class VolumeKeyScrollingAction extends FBAction {
	private final boolean myForward;

	VolumeKeyScrollingAction(ReaderApp fbreader, boolean forward) {
		super(fbreader);
		myForward = forward;
	}

	@Override
	public boolean isEnabled() {
		return ScrollingPreferences.Instance().VolumeKeysOption.getValue();
	}

	@Override
	public void run() {
		// The chapter at the end of the current page (its start for a backward turn) decides whether
		// the key turns the page or opens the pay screen.
		final String NodeString = readerapp.getTocName(myForward != ScrollingPreferences.Instance().InvertVolumeKeysOption.getValue() ? readerapp.BookTextView.getEndCursor() : readerapp.BookTextView.getStartCursor());
		tools mtools = tools.getInstance(Reader.Instance);
		if (mtools.isNeedPay(NodeString)) {
			readerapp.startPayActivity(NodeString);
		} else {
			boolean inverted = ScrollingPreferences.Instance().InvertVolumeKeysOption.getValue();
			final ZLAndroidWidget widget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
			// Picks the touch point from the screen size with integer division. Example: width 720
			// and height 1200, forward and not inverted, gives dX 540 and dY 1000. When the option
			// is off, dX and dY keep whatever values they already had.
			if (widget.openTurnPageOption.getValue()) {
				if (inverted) {
					if (myForward)
						widget.dX = widget.getWidth() / 4;
					else
						widget.dX = widget.getWidth() / 4 * 3;
					widget.dY = widget.getHeight() / 6 * 5;
				} else {
					if (myForward)
						widget.dX = widget.getWidth() / 4 * 3;
					else
						widget.dX = widget.getWidth() / 4;

					widget.dY = widget.getHeight() / 6 * 5;
				}
			}
			// An inverted setting flips the direction the page turns, matching the mirrored touch
			// point set above.
			readerapp.getTextView().doScrollPage((int) widget.dX, (int) widget.dY, inverted ? !myForward : myForward);
		}
	}

}
