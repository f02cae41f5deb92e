/*
 * Flips the shared auto-orientation option and applies the new state to the reader activity.
 * Turning it on calls the activity's auto-rotation mode; turning it off pins the activity to its
 * stored orientation.
 */
package com.miverel.reader.fbreader.fbreader;

import android.content.pm.ActivityInfo;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

class AutoRotateAction extends FBAction {
	AutoRotateAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void run() {
		ZLAndroidApplication.Instance().AutoOrientationOption
				.setValue(!ZLAndroidApplication.Instance().AutoOrientationOption
						.getValue());
		// The option is read again after the flip, so this branch follows the new value.
		if (ZLAndroidApplication.Instance().AutoOrientationOption.getValue()) {
			Reader.Instance.setAutoRotationMode();
		} else {
			// Only a stored landscape or portrait orientation can be pinned. Any other stored
			// value falls back to auto-rotation mode even though the option is now off.
			switch (Reader.Instance.myOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				if (Reader.Instance.getRequestedOrientation() != Reader.Instance.myOrientation) {
					Reader.Instance
							.setRequestedOrientation(Reader.Instance.myOrientation);
					// The change counter is reset only when the requested orientation actually
					// changes.
					Reader.Instance.myChangeCounter = 0;
				}
				break;
			default:
				Reader.Instance.setAutoRotationMode();
				break;
			}
		}
	}
}
