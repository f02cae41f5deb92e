/*
 * Checks under Robolectric that ZLAndroidLibrary clamps screen brightness to 0 to 100 and reads
 * back the clamped value. It also checks that the value is written to the activity window as a
 * fraction, 40 becoming 0.4.
 */
package com.miverel.reader.zlibrary.ui.android.library;

import static org.junit.Assert.*;

import android.app.Activity;

import com.miverel.reader.zlibrary.core.library.ZLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLAndroidLibraryTest {
	@Test
	public void brightnessIsClampedAppliedAndReadBack() {
		final ZLAndroidLibrary library = (ZLAndroidLibrary) ZLibrary.Instance();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		library.setActivity(activity);
		library.setScreenBrightness(130);
		assertEquals(100, library.getScreenBrightness());
		library.setScreenBrightness(-10);
		assertEquals(0, library.getScreenBrightness());
		library.setScreenBrightness(40);
		assertEquals(40, library.getScreenBrightness());
		assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		// Only an activity was attached, so getWidget is expected to give null.
		assertNull(library.getWidget());
	}
}
