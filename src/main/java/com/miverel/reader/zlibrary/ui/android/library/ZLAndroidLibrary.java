/*
 * Keeps the current activity for the library, finds the page widget in its layout, and stores
 * screen brightness as a 0..100 option. Brightness is applied to the activity window both when an
 * activity is attached and when the value changes, so a newly attached activity picks up the saved
 * level.
 */
package com.miverel.reader.zlibrary.ui.android.library;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.velvinor.reader.readingjoy_43962.R;

public final class ZLAndroidLibrary extends ZLibrary {
	public final ZLIntegerRangeOption ScreenBrightnessOption =
		new ZLIntegerRangeOption("LookNFeel", "ScreenBrightness", 0, 100, 50);

	private Activity myActivity;

	public ZLAndroidLibrary(Application application) {
	}

	public void setActivity(Activity activity) {
		myActivity = activity;
		if (activity != null) {
			applyBrightness(getScreenBrightness());
		}
	}

	public Activity getActivity() {
		return myActivity;
	}

	public ZLAndroidWidget getWidget() {
		return myActivity == null ? null : (ZLAndroidWidget) myActivity.findViewById(R.id.main_view);
	}

	@Override
	public int getScreenBrightness() {
		return ScreenBrightnessOption.getValue();
	}

	@Override
	public void setScreenBrightness(int percent) {
		// Out-of-range input is clamped before it is saved, e.g. 130 becomes 100 and -5 becomes 0.
		percent = Math.max(0, Math.min(100, percent));
		ScreenBrightnessOption.setValue(percent);
		applyBrightness(percent);
	}

	private void applyBrightness(int percent) {
		if (myActivity != null && myActivity.getWindow() != null) {
			final WindowManager.LayoutParams attrs = myActivity.getWindow().getAttributes();
			// The window attribute takes a fraction, so 50 percent becomes 0.5.
			attrs.screenBrightness = percent / 100.0f;
			myActivity.getWindow().setAttributes(attrs);
		}
	}
}
