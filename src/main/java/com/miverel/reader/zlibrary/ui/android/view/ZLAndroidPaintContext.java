/*
 * Implements the paint context on an Android Canvas. Text, lines and fills each use their own
 * Paint, typefaces are cached by family and style, and decoded images are cached per image. The
 * page background can be a scaled picture instead of a flat colour. Every drawing method does
 * nothing while no canvas is set, so callers set a canvas, paint, then clear it. Width and height
 * are fixed at construction and drive both background scaling and image fitting.
 */
package com.miverel.reader.zlibrary.ui.android.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.fbreader.fbreader.ColorProfile;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.core.image.ZLSingleImage;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.core.view.ZLPaintContext;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.reader.zlibrary.ui.android.util.ZLAndroidColorUtil;
import com.velvinor.reader.readingjoy_43962.R;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class ZLAndroidPaintContext extends ZLPaintContext {
	/** The background picture scaled to the page; set to null to have it made again. */
	public static Bitmap bitmapbg;
	/**
	 * The colour bitmapbg was made for; a request with a different colour or page size builds a
	 * new one.
	 */
	private static ZLColor ourBitmapbgColor;

	public static String imagepath = Environment.getExternalStorageDirectory() + "/ReadingJoy/image/bg/";
	public static String custompath0 = imagepath + "custom0.jpg";
	public static String custompath1 = imagepath + "custom1.jpg";
	public static String custompath2 = imagepath + "custom2.jpg";
	public static String custompath3 = imagepath + "custom3.jpg";
	public static String custompath4 = imagepath + "custom4.jpg";

	private final int myWidth;
	private final int myHeight;
	private Canvas myCanvas;

	private final Paint myTextPaint = new Paint();
	private final Paint myLinePaint = new Paint();
	private final Paint myFillPaint = new Paint();
	private final HashMap<String, Typeface> myTypefaces = new HashMap<String, Typeface>();
	/**
	 * Weak keys let an entry go once its image is no longer referenced elsewhere. A null value
	 * records an image that decoded to nothing, so decoding is not retried.
	 */
	private final WeakHashMap<ZLImage, Bitmap> myImages = new WeakHashMap<ZLImage, Bitmap>();
	/**
	 * A value of -1 means the space width must be measured again; setFont resets it to -1.
	 */
	private int mySpaceWidth = -1;

	public ZLAndroidPaintContext(int width, int height) {
		myWidth = width;
		myHeight = height;
		myTextPaint.setLinearText(false);
		myTextPaint.setAntiAlias(true);
		myTextPaint.setTextSize(20);
	}

	public void setCanvas(Canvas canvas) {
		myCanvas = canvas;
	}

	@Override
	public int getWidth() {
		return myWidth;
	}

	@Override
	public int getHeight() {
		return myHeight;
	}

	@Override
	public void clear(ZLColor color) {
		if (myCanvas == null) {
			return;
		}
		final Bitmap bg = getBackground(color);
		if (bg != null) {
			myCanvas.drawBitmap(bg, 0, 0, null);
		} else {
			myFillPaint.setColor(ZLAndroidColorUtil.rgb(color));
			myCanvas.drawRect(0, 0, myWidth, myHeight, myFillPaint);
		}
	}

	/** A preset colour stands for its page texture reader_bgN (reader_bg0N in landscape) and ColorProfile.bg4 for the user's picture; other colours have none. */
	private Bitmap getBackground(ZLColor color) {
		// The static bitmap is reused only when the colour and both dimensions match, so a change
		// of orientation or theme rescales a new one.
		if (bitmapbg != null && color.equals(ourBitmapbgColor)
				&& bitmapbg.getWidth() == myWidth && bitmapbg.getHeight() == myHeight) {
			return bitmapbg;
		}
		Bitmap picture = null;
		if (color.equals(ColorProfile.bg4)) {
			if (Reader.Instance != null) {
				picture = Reader.Instance.bitmapSelectedBackground;
			}
		} else {
			// Preset index i picks the drawable name. E.g. bg2 on a 1080x1920 page looks up
			// reader_bg2, and on 1920x1080 it looks up reader_bg02. bg5 sits at index 4, so it
			// uses reader_bg4.
			final ZLColor[] presets = { ColorProfile.bg0, ColorProfile.bg1, ColorProfile.bg2, ColorProfile.bg3, ColorProfile.bg5 };
			for (int i = 0; i < presets.length; ++i) {
				if (color.equals(presets[i])) {
					final Resources resources = ZLAndroidApplication.Instance().getResources();
					final int id = resources.getIdentifier((myWidth > myHeight ? "reader_bg0" : "reader_bg") + i,
						"drawable", R.class.getPackage().getName());
					if (id != 0) {
						picture = BitmapFactory.decodeResource(resources, id);
					}
					break;
				}
			}
		}
		// With no picture or a zero-sized page this returns null, and clear falls back to filling
		// with the flat colour.
		if (picture == null || myWidth <= 0 || myHeight <= 0) {
			return null;
		}
		// The result is stored statically, so all paint contexts share one cached background.
		bitmapbg = Bitmap.createScaledBitmap(picture, myWidth, myHeight, true);
		ourBitmapbgColor = color;
		return bitmapbg;
	}

	@Override
	public void setFont(String family, int size, boolean bold, boolean italic, boolean underline) {
		// The cache key joins family and style number, e.g. serif bold italic gives "serif3". Size
		// and underline are set on the paint on every call and are not part of the key.
		final int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		final String key = family + style;
		Typeface typeface = myTypefaces.get(key);
		if (typeface == null) {
			typeface = Typeface.create(family, style);
			myTypefaces.put(key, typeface);
		}
		myTextPaint.setTypeface(typeface);
		myTextPaint.setTextSize(size);
		myTextPaint.setUnderlineText(underline);
		myTextPaint.setAntiAlias(ReaderApp.rouhua.getValue());
		// A new font changes the width of a space, so the cached measurement is dropped.
		mySpaceWidth = -1;
	}

	@Override
	public void setTextColor(ZLColor color) {
		myTextPaint.setColor(ZLAndroidColorUtil.rgb(color));
	}

	@Override
	public void setLineColor(ZLColor color) {
		myLinePaint.setColor(ZLAndroidColorUtil.rgb(color));
	}

	@Override
	public void setFillColor(ZLColor color) {
		myFillPaint.setColor(ZLAndroidColorUtil.rgb(color));
	}

	@Override
	public int getStringWidth(char[] string, int offset, int length) {
		// Widths and heights round to nearest by adding 0.5 before truncating, e.g. 12.6 becomes
		// 13.
		return (int) (myTextPaint.measureText(string, offset, length) + 0.5f);
	}

	@Override
	public int getStringHeight() {
		return (int) (myTextPaint.getTextSize() + 0.5f);
	}

	@Override
	public int getDescent() {
		return (int) (myTextPaint.descent() + 0.5f);
	}

	@Override
	public int getSpaceWidth() {
		if (mySpaceWidth == -1) {
			mySpaceWidth = (int) (myTextPaint.measureText(" ") + 0.5f);
		}
		return mySpaceWidth;
	}

	@Override
	public void drawString(int x, int y, char[] string, int offset, int length) {
		if (myCanvas != null) {
			myCanvas.drawText(string, offset, length, x, y, myTextPaint);
		}
	}

	@Override
	public void drawLine(int x0, int y0, int x1, int y1) {
		if (myCanvas != null) {
			myCanvas.drawLine(x0, y0, x1, y1, myLinePaint);
		}
	}

	@Override
	public void fillRectangle(int x0, int y0, int x1, int y1) {
		if (myCanvas != null) {
			// Corners may come in either order and are inclusive, hence the +1 on the far edges;
			// e.g. (5,5)-(2,2) fills x 2..5 and y 2..5, a 4x4 rectangle.
			myCanvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1, Math.max(y0, y1) + 1, myFillPaint);
		}
	}

	private Bitmap getBitmap(ZLImage image) {
		// Only single images are decoded; any other image reports size 0x0 and is not drawn.
		if (!(image instanceof ZLSingleImage)) {
			return null;
		}
		if (!myImages.containsKey(image)) {
			final byte[] data = ((ZLSingleImage) image).byteData();
			myImages.put(image, data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
		}
		return myImages.get(image);
	}

	/** The image's size, scaled down to fit the page when it is larger. */
	private int[] getImageSize(ZLImage image) {
		final Bitmap bitmap = getBitmap(image);
		if (bitmap == null) {
			return new int[] { 0, 0 };
		}
		final int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The scale never exceeds 1, so small images keep their size, and each side stays at least
		// 1 pixel; e.g. a 2000x1000 bitmap on a 1000x1600 page scales by 0.5 to 1000x500.
		final float scale = Math.min(1, Math.min(myWidth > 0 ? (float) myWidth / w : 1, myHeight > 0 ? (float) myHeight / h : 1));
		return new int[] { Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)) };
	}

	@Override
	public int getImageWidth(ZLImage image) {
		return getImageSize(image)[0];
	}

	@Override
	public int getImageHeight(ZLImage image) {
		return getImageSize(image)[1];
	}

	@Override
	public void drawImage(int x, int y, ZLImage image) {
		final Bitmap bitmap = getBitmap(image);
		if (myCanvas != null && bitmap != null) {
			final int[] size = getImageSize(image);
			// y is the image's bottom edge: the bitmap is stretched into its fitted size, drawn
			// upward from y.
			myCanvas.drawBitmap(bitmap, null, new Rect(x, y - size[1], x + size[0], y), null);
		}
	}
}
