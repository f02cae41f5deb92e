/*
 * Holds the user-adjustable base text style: font size, line spacing and character spacing, each a
 * range option in the Style group with its bounds and default.
 */
package com.miverel.reader.zlibrary.text.view.style;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLTextBaseStyle {
	/** In pixels. */
	public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 10, 65, 24);
	/** Line advance in tenths of the font's line height; 10 is single spacing. */
	public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 8, 30, 10);
	/** Extra pixels after every character. */
	public final ZLIntegerRangeOption CharacterSpaceOption = new ZLIntegerRangeOption("Style", "Base:characterSpacing", 0, 10, 0);

	ZLTextBaseStyle() {
	}
}
