package com.miverel.util;

/** Which colour a colour chooser is picking: the page background or the text. */
public enum ColorChooserType {
	BACKGROUND, FONT
}
