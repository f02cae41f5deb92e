package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

class showHorizontalEffectsAction extends FBAction {

	private boolean myProfileName;

	showHorizontalEffectsAction(final ReaderApp fbreader, final boolean ProfileName) {
		super(fbreader);
		this.myProfileName = ProfileName;
	}

	@Override
	public boolean isVisible() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();
		final ZLAndroidWidget mywight=(ZLAndroidWidget)((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
		// Visible only with page-turn animation off and when HorizontalOption differs from this
		// item's value; (!a)==b equals a!=b.
		return !mywight.openTurnPageOption.getValue()&&!myProfileName==sp.HorizontalOption.getValue();
	}

	@Override
	public void run() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();
		// Only a repaint follows; text caches are kept.
		sp.HorizontalOption.setValue(myProfileName);

		readerapp.repaintView();
	}

}
