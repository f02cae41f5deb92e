package com.miverel.bookcity;

import android.app.Activity;
import android.widget.FrameLayout;

import com.velvinor.reader.readingjoy_43962.R;

/** Images shared by the screens. */
public class ImageCache {
	/** Lays the app background picture under a screen's content. */
	public static void setbackGround(Activity activity, FrameLayout layout) {
		layout.setBackgroundResource(R.drawable.reader_bg1);
	}
}
