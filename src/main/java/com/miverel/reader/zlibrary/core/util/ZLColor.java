/*
 * Holds one colour as three 0–255 channels and packs them into an int as 0xRRGGBB, which equals
 * and hashCode both rely on.
 */
package com.miverel.reader.zlibrary.core.util;

/** An RGB colour; any alpha in an int value is ignored. */
public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short)(r & 0xFF);
		Green = (short)(g & 0xFF);
		Blue = (short)(b & 0xFF);
	}

	public ZLColor(int rgb) {
		// The shifts pick out each byte and the three-int constructor masks it, so 0x123456 gives
		// Red 0x12, Green 0x34, Blue 0x56, and any top byte is dropped.
		this(rgb >> 16, rgb >> 8, rgb);
	}

	public int getIntValue() {
		// Each channel is 0–255, so the result always lies in 0..0xFFFFFF and comes back unchanged
		// through ZLColor(int).
		return (Red << 16) + (Green << 8) + Blue;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ZLColor)) {
			return false;
		}
		final ZLColor color = (ZLColor)o;
		return color.Red == Red && color.Green == Green && color.Blue == Blue;
	}

	@Override
	public int hashCode() {
		return getIntValue();
	}
}
