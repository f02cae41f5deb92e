package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.PopuMenu;

class ShowPopuManagerAction extends FBAction {
	private final int myDelta;

	ShowPopuManagerAction(ReaderApp fbreader, int delta) {
		super(fbreader);
		myDelta = delta;
	}

	public void run() {
		// A delta of 1 opens the seek bar in LIGHT mode; any other delta goes to showPopuManager.
		if (myDelta == 1) {

			if (!PopuMenu.getInstance().getBasePopuMenu().isShowing()) {
				PopuMenu.getInstance().showBaseMenu(true);
			}
			PopuMenu.getInstance().setSeekBarFun("LIGHT");

		} else {
			readerapp.showPopuManager(myDelta);
		}

	}
}
