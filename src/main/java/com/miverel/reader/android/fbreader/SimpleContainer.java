/*
 * Package-private FrameLayout made only from code, since it lacks the AttributeSet constructor
 * that layout inflation needs.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain container whose children fill it. */
class SimpleContainer extends FrameLayout {
	SimpleContainer(Context context) {
		super(context);
	}
}
