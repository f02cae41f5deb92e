/*
 * FBView reads the profile colours afresh on every draw, so this action changes only the stored
 * profile name, drops the shared page bitmap and clears the text caches before repainting.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidPaintContext;

/**
 * Switches to the day or the night colour profile; offered only when that profile is not active.
 */
class SwitchProfileAction extends FBAction {
	private final String myProfileName;

	SwitchProfileAction(ReaderApp fbreader, String profileName) {
		super(fbreader);
		myProfileName = profileName;
	}

	@Override
	public boolean isVisible() {
		return !myProfileName.equals(readerapp.getColorProfileName());
	}

	@Override
	protected void run() {
		readerapp.setColorProfileName(myProfileName);
		// The cached background picture is cleared so the next draw does not reuse the old
		// profile's page.
		ZLAndroidPaintContext.bitmapbg = null;
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
}
