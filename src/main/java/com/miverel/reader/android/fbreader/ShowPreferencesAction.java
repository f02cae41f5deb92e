/*
 * Action that opens the general preference screen for a result, using request code 19, the same
 * code the other settings actions use.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;

import com.miverel.reader.android.fbreader.preferences.PreferenceActivity;
import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

class ShowPreferencesAction extends FBAction {
	private final Reader myBaseActivity;

	ShowPreferencesAction(Reader baseActivity, ReaderApp fbreader) {
		super(fbreader);
		myBaseActivity = baseActivity;
	}

	@Override
	public void run() {
		myBaseActivity.startActivityForResult(
			new Intent(
				myBaseActivity.getApplicationContext(), PreferenceActivity.class
			),
			19
		);
	}
}
