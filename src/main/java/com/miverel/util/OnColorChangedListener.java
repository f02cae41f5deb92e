/*
 * Callback that reports a new color as an int, together with its source and ColorChooserType.
 */
package com.miverel.util;

public interface OnColorChangedListener {

	void colorChanged(Object source, ColorChooserType type, int color);

}
