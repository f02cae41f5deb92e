/*
 * Action that moves the base text style's font size to the next of six presets, then drops cached
 * text measurements and repaints. The preset list depends on the main view's width.
 */
package com.miverel.reader.fbreader.fbreader;

import android.view.View;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

class NewChangeFontSizeAction extends FBAction {
	private int[] list_480 = new int[] { 20, 24, 28, 34, 40, 46 };
	private int[] list_320 = new int[] { 14, 16, 20,24, 40, 46 };
	private int[] list = null;
	private int index;

	NewChangeFontSizeAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		ZLIntegerRangeOption option = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontSizeOption;

		View view = Reader.Instance.findViewById(R.id.main_view);
		if (view.getWidth() >= 480)
			list = list_480;
		else
			list = list_320;
		
		
		// getIndex returns -1 for a size not in the list, and the increment turns that into 0, the
		// first preset. On a view 480 or more wide, 28 moves to 34 and 46 wraps to 20.
		index = this.getIndex(option.getValue());
		index++;
		if (index >= list.length) {
			index = 0;
		}
		
		if(index == -1)
			index = 0;
		
		option.setValue(list[index]);

		// Resetting the word height and clearing text caches stops measurements taken at the old
		// size from being reused on repaint.
		readerapp.BookTextView.myWordHeight = -1;
		readerapp.clearTextCaches();

		readerapp.repaintView();

	}

	private int getIndex(int current) {
		for (int i = 0; i < list.length; i++) {
			if (current == list[i])
				return i;
		}
		return -1;
	}
}
