package com.miverel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list that takes the focus when it is touched. */
public class FocusRequestingListView extends ListView {
	public FocusRequestingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestFocus();
		return super.onTouchEvent(event);
	}
}
