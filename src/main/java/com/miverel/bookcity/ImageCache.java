/*
 * Decodes bitmaps from resources and from picture files, and makes rounded-corner copies;
 * setbackGround applies the shelf picture to a view. getNarrowImage reads a file twice through
 * decode. The first pass gets only the picture's bounds, and from them it picks a power-of-two
 * sample size. The second pass decodes the pixels at that reduced size.
 */
package com.miverel.bookcity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.velvinor.reader.readingjoy_43962.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers for the reader's pictures. */
public class ImageCache {
	/** The drawable resource decoded as a bitmap. */
	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The picture file decoded at the largest power-of-two reduction that keeps it within
	 * maxNumOfPixels pixels and, unless minSideLength is -1, its shorter side at least minSideLength;
	 * null when the file is missing or no picture.
	 */
	public static Bitmap getNarrowImage(String path, int minSideLength, int maxNumOfPixels) {
		if (path == null) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels, and the
		// decode itself returns null, so its result is ignored.
		options.inJustDecodeBounds = true;
		decode(path, options);
		// A missing or unreadable file leaves the bounds non-positive, and so does a file that is
		// no picture; both end here.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		final int width = options.outWidth, height = options.outHeight;
		int sample = 1;
		// Example: 4000×3000 with maxNumOfPixels 1,000,000 and minSideLength -1. Sample 1 gives
		// 12,000,000 pixels and sample 2 gives 3,000,000. Sample 4 gives 1000×750 = 750,000, so
		// the loop stops at 4. A maxNumOfPixels of 0 or less keeps the full size, and the long
		// cast keeps the product from overflowing.
		while (maxNumOfPixels > 0 && (long) (width / sample) * (height / sample) > maxNumOfPixels
				&& (minSideLength == -1 || Math.min(width, height) / (sample * 2) >= minSideLength)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(path, options);
	}

	/**
	 * Opens the file for one decode and closes it afterwards; an IOException, such as a missing
	 * file, becomes null instead of escaping.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try (InputStream stream = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(stream, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	/** A copy of the bitmap with rounded corners; null for null. */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the output an alpha channel, so the cut-off corners can be transparent.
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), 8, 8, paint);
		// The rounded rectangle painted just before acts as a mask. SRC_IN keeps the bitmap's
		// pixels only where that mask was painted, so the corners outside the 8-pixel radius stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Puts the shelf background picture behind the view. */
	public static void setbackGround(Context context, View view) {
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), readBitMap(context, R.drawable.shelf_bg_1)));
	}
}
