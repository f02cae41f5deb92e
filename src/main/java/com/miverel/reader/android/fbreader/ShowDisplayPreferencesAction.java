/*
 * Action that opens the display preference screen for a result and keeps FBAction's inherited
 * visibility.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;

import com.miverel.reader.android.fbreader.preferences.DisplayPreferenceActivity;
import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowDisplayPreferencesAction extends FBAction {
	private final Reader myBaseActivity;

	ShowDisplayPreferencesAction(Reader baseActivity, ReaderApp fbreader) {
		super(fbreader);
		myBaseActivity = baseActivity;
	}

	@Override
	public void run() {
		// Uses the same code 19 as the other settings and book info actions, so result handling
		// cannot rely on the code to know which one started it.
		myBaseActivity.startActivityForResult(
			new Intent(
				myBaseActivity.getApplicationContext(), DisplayPreferenceActivity.class
			),
			19
		);
	}
}
