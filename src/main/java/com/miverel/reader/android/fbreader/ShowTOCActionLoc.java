/*
 * Runs TOCActivity through RunActivityAction and is visible whatever the book state.
 */
package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowTOCActionLoc extends RunActivityAction {
	ShowTOCActionLoc(Reader baseActivity, ReaderApp fbreader) {
		super(baseActivity, fbreader, TOCActivity.class);
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
