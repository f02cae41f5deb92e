/*
 * Action that opens the extra-functions menu by calling showMoreFunMenu on the MoreFunMenu
 * singleton.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.MoreFunMenu;

public class MoreOptionAction extends FBAction {
	public MoreOptionAction(ReaderApp fbreader) {
		super(fbreader);
	}

	protected void run() {
		MoreFunMenu.getInstance().showMoreFunMenu();
	}

}
