/*
 * Abstract drawing surface for text views. setFont chooses the current font for the measuring
 * calls and for drawString, and the colour setters keep colours for later drawing calls.
 */
package com.miverel.reader.zlibrary.core.view;

import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.core.util.ZLColor;

/** The surface a view lays its text out on and draws into; measuring works without a surface. */
public abstract class ZLPaintContext {
	public abstract int getWidth();
	public abstract int getHeight();

	/** Fills the whole surface with the background: the colour, or the chosen background picture. */
	public abstract void clear(ZLColor color);

	/**
	 * Set the font before measuring a run, because getStringHeight and the other measuring methods
	 * read the current font.
	 */
	public abstract void setFont(String family, int size, boolean bold, boolean italic, boolean underline);
	public abstract void setTextColor(ZLColor color);
	public abstract void setLineColor(ZLColor color);
	public abstract void setFillColor(ZLColor color);

	/**
	 * Measures length chars from offset, so a word can be measured inside a larger shared buffer
	 * without copying it.
	 */
	public abstract int getStringWidth(char[] string, int offset, int length);
	/** Height of a line of the current font. */
	public abstract int getStringHeight();
	public abstract int getDescent();
	public abstract int getSpaceWidth();

	/** Draws with y as the baseline. */
	public abstract void drawString(int x, int y, char[] string, int offset, int length);
	public abstract void drawLine(int x0, int y0, int x1, int y1);
	public abstract void fillRectangle(int x0, int y0, int x1, int y1);

	/** Sizes of an image, 0 when it cannot be decoded. */
	public abstract int getImageWidth(ZLImage image);
	public abstract int getImageHeight(ZLImage image);
	/** Draws with (x, y) as the bottom-left corner. */
	public abstract void drawImage(int x, int y, ZLImage image);
}
