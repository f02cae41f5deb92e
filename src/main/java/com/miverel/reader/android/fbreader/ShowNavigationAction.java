/*
 * Action that hands navigation to the reader activity and is shown only when the current view
 * holds text.
 */
package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.text.model.ZLTextModel;
import com.miverel.reader.zlibrary.text.view.ZLTextView;

class ShowNavigationAction extends FBAction {
	private final Reader myActivity;

	ShowNavigationAction(Reader activity, ReaderApp fbreader) {
		super(fbreader);
		myActivity = activity;
	}

	@Override
	public boolean isVisible() {
		// Assumes the current view is a ZLTextView; a null model or one with zero paragraphs hides
		// the action.
		final ZLTextView view = (ZLTextView)readerapp.getCurrentView();
		final ZLTextModel textModel = view.getModel();
		return (textModel != null) && (textModel.getParagraphsNumber() != 0);
	}

	@Override
	public void run() {
		myActivity.navigate();
	}
}
