/*
 * Sets the horizontal scrolling option to the value fixed at construction and repaints the view.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

class showHorizontalEffectsAction extends FBAction {

	private boolean myHorizontal;

	showHorizontalEffectsAction(final ReaderApp fbreader, final boolean horizontal) {
		super(fbreader);
		this.myHorizontal = horizontal;
	}

	@Override
	public boolean isVisible() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();
		final ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
		// The item is shown only when the page-turn animation is off and the option is the
		// opposite of myHorizontal. For example, true is offered while the option is false.
		return !widget.openTurnPageOption.getValue()&&!myHorizontal==sp.HorizontalOption.getValue();
	}

	@Override
	public void run() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();
		sp.HorizontalOption.setValue(myHorizontal);

		readerapp.repaintView();
	}

}
