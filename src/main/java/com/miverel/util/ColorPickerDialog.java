package com.miverel.util;

/** The colour-picker dialog; its listener is the colour chooser's OnColorChangedListener. */
public class ColorPickerDialog {
	public interface OnColorChangedListener extends com.miverel.util.OnColorChangedListener {
	}
}
