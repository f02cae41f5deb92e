package com.miverel.reader.fbreader.fbreader;

import com.miverel.pop.PopupThInterface;
import com.miverel.reader.android.fbreader.PopuMenu;

class ShowPopuManagerAction extends FBAction {
	private final int myPopupId;

	ShowPopuManagerAction(ReaderApp fbreader, int popupId) {
		super(fbreader);
		myPopupId = popupId;
	}

	public void run() {
		// P_LIGHT opens the seek bar in LIGHT mode; any other id goes to showPopuManager.
		if (myPopupId == PopupThInterface.P_LIGHT) {

			if (!PopuMenu.getInstance().getBasePopuMenu().isShowing()) {
				PopuMenu.getInstance().showBaseMenu(true);
			}
			PopuMenu.getInstance().setSeekBarFun("LIGHT");

		} else {
			readerapp.showPopuManager(myPopupId);
		}

	}
}
