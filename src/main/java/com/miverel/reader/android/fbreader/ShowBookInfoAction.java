/*
 * Action that opens the book info screen for a result and is visible only while a book model is
 * loaded.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;

import com.miverel.reader.android.fbreader.preferences.BookInfoActivity;
import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowBookInfoAction extends FBAction {
	private final Reader myBaseActivity;

	ShowBookInfoAction(Reader baseActivity, ReaderApp fbreader) {
		super(fbreader);
		myBaseActivity = baseActivity;
	}

	@Override
	public boolean isVisible() {
		return readerapp.Model != null;
	}

	@Override
	public void run() {
		// Request code 19 is also used by the display, general and sleep preference actions, so
		// the result cannot be told apart by its code alone.
		myBaseActivity.startActivityForResult(
			new Intent(myBaseActivity.getApplicationContext(), BookInfoActivity.class), 19
		);
	}
}
