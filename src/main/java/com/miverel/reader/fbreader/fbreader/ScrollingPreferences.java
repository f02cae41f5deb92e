/*
 * Scrolling options in the "Scrolling" group, held by one lazily created instance, so every caller
 * reads and writes the same option objects. The page-turner choice takes 0 to 3 and defaults to 1;
 * animation, horizontal turning and volume keys default on, and inverted volume keys default off.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;

public class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	public static ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	public final ZLBooleanOption AnimateOption = new ZLBooleanOption("Scrolling", "Animate", true);
	public final ZLBooleanOption HorizontalOption = new ZLBooleanOption("Scrolling", "Horizontal", true);
	public final ZLIntegerRangeOption page_turner_which = new ZLIntegerRangeOption("Scrolling", "PageTurner", 0, 3, 1);
	public final ZLBooleanOption VolumeKeysOption = new ZLBooleanOption("Scrolling", "VolumeKeys", true);
	public final ZLBooleanOption InvertVolumeKeysOption = new ZLBooleanOption("Scrolling", "InvertVolumeKeys", false);

	private ScrollingPreferences() {
	}
}
