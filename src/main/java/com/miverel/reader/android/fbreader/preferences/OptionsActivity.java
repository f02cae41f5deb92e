/*
 * Gives subclasses a vertical list inside a ScrollView, built in onCreate, with helpers that
 * append a checkbox, a radio group, or a radio group over an option's values. Every helper calls
 * its Choice as soon as the user changes the row. The helpers add to myRows, so they must be
 * called after onCreate has run.
 */
package com.miverel.reader.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * The plain screen under the preference screens: one row per option, each change stored at once.
 * They are started with request 19, and Reader lays the text out again when they return.
 */
abstract class OptionsActivity extends Activity {
	/**
	 * Receives what a row hands over: 1 or 0 from a checkbox, or the tapped button's index from a
	 * choice.
	 */
	interface Choice {
		void chosen(int index);
	}

	private LinearLayout myRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myRows = new LinearLayout(this);
		myRows.setOrientation(LinearLayout.VERTICAL);
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(myRows);
		setContentView(scroll);
	}

	/** A checkbox; a tap hands 1 (checked) or 0 on. */
	void addCheck(String title, boolean value, final Choice choice) {
		final CheckBox box = new CheckBox(this);
		box.setText(title);
		box.setChecked(value);
		// The listener is set after setChecked, so putting in the stored value does not fire the
		// callback.
		box.setOnCheckedChangeListener((button, checked) -> choice.chosen(checked ? 1 : 0));
		myRows.addView(box);
	}

	/** A title over one radio button per name, the checked-th one on; a tap hands its index on. */
	void addChoice(String title, String[] names, int checked, final Choice choice) {
		final TextView label = new TextView(this);
		label.setText(title);
		myRows.addView(label);
		final RadioGroup group = new RadioGroup(this);
		group.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < names.length; ++i) {
			final RadioButton button = new RadioButton(this);
			button.setText(names[i]);
			// Button ids are the indexes, so both check and the listener's id are indexes into
			// names.
			button.setId(i);
			group.addView(button);
		}
		// This runs before the listener is set, so the initial state fires nothing; a checked of
		// -1 leaves every button off.
		group.check(checked);
		group.setOnCheckedChangeListener((g, id) -> choice.chosen(id));
		myRows.addView(group);
	}

	/** A choice of the given values of option, stored as chosen. */
	void addValues(String title, final ZLIntegerRangeOption option, final int[] values) {
		final String[] names = new String[values.length];
		// Stays -1 when the stored value is not among values, so no button is shown checked.
		int checked = -1;
		for (int i = 0; i < values.length; ++i) {
			names[i] = String.valueOf(values[i]);
			if (values[i] == option.getValue()) {
				checked = i;
			}
		}
		addChoice(title, names, checked, i -> option.setValue(values[i]));
	}
}
