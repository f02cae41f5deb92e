/*
 * Action that opens AddBookmarksActivity from the Reader activity, passing the activity, the
 * ReaderApp and the target class to RunActivityAction.
 */
package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.AddBookmarksActivity;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

public class NewAddBookmarksAction extends RunActivityAction {
	public NewAddBookmarksAction(Reader baseActivity, ReaderApp fbreader) {
		super(baseActivity, fbreader, AddBookmarksActivity.class);
	}

}
