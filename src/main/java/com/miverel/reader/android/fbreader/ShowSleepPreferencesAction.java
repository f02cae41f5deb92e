/*
 * Action that opens the sleep preference screen for a result, using request code 19, which it
 * shares with the other settings actions in this package.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;

import com.miverel.reader.android.fbreader.preferences.SleepPreferenceActivity;
import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowSleepPreferencesAction extends FBAction {
	private final Reader myBaseActivity;

	ShowSleepPreferencesAction(Reader baseActivity, ReaderApp fbreader) {
		super(fbreader);
		myBaseActivity = baseActivity;
	}

	@Override
	public void run() {
		myBaseActivity.startActivityForResult(
			new Intent(
				myBaseActivity.getApplicationContext(), SleepPreferenceActivity.class
			),
			19
		);
	}
}
