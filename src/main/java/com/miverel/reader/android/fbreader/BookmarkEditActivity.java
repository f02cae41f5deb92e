/*
 * Shows a screen with no title bar whose whole content is a SimpleContainer built with this
 * activity as its context.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BookmarkEditActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SimpleContainer container = new SimpleContainer(this);
		setContentView(container);
	}

}
