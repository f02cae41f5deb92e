/*
 * Action that opens the activity's search UI, or shows a short wait toast while book data is still
 * loading.
 */
package com.miverel.reader.android.fbreader;

import android.widget.Toast;

import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

class SearchAction extends FBAction {

	private final Reader myActivity;

	SearchAction(Reader activity, ReaderApp fbreader) {
		super(fbreader);
		myActivity = activity;
	}

	@Override
	public boolean isVisible() {
		return readerapp.Model != null;
	}

	@Override
	public void run() {
		// Only -1 lets search open; any other value shows the toast instead.
		if (readerapp.Model.Book.getReadsikp() != -1) {
			Toast.makeText(Reader.Instance, "数据载入中，请稍后使用此功能。", Toast.LENGTH_SHORT).show();
		} else {
			myActivity.onSearchRequested();
		}
	}
}
