/*
 * Packs a ZLColor into an opaque ARGB int, e.g. (255, 128, 0) gives 0xFFFF8000.
 */
package com.miverel.reader.zlibrary.ui.android.util;

import com.miverel.reader.zlibrary.core.util.ZLColor;

public abstract class ZLAndroidColorUtil {
	public static int rgb(ZLColor color) {
		return 0xFF000000 | (color.Red << 16) | (color.Green << 8) | color.Blue;
	}
}
