/*
 * Runs the bookmarks activity through RunActivityAction and keeps the inherited visibility
 * unchanged.
 */
package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.BookmarksActivity;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

public class ShowBookmarksAction extends RunActivityAction {
	
	public ShowBookmarksAction(Reader baseActivity, ReaderApp fbreader) {
		
		super(baseActivity, fbreader, BookmarksActivity.class);
	}
	
}
