/*
 * The activity finishes itself before dispatching the "fun_00" action, so no window of its own is
 * ever shown and the action runs over the reader beneath it.
 */
package com.miverel.reader.fbreader.fbreader;

import android.app.Activity;
import android.os.Bundle;

import com.miverel.reader.zlibrary.core.application.ZLApplication;

/** Adds a bookmark at the page start: closes at once and offers the five slots over the reader. */
public class AddBookmarksActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		ZLApplication.Instance().doAction("fun_00");
	}
}
