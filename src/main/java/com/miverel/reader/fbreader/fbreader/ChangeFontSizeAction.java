/*
 * Changes the base font size by the delta fixed at construction and resets line spacing to 10. It
 * then resets the view's word height and text caches so the page is laid out again at the new
 * size.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

class ChangeFontSizeAction extends FBAction {
	private final int myDelta;

	ChangeFontSizeAction(ReaderApp fbreader, int delta) {
		super(fbreader);
		myDelta = delta;
	}

	@Override
	public void run() {
		ZLIntegerRangeOption fontSizeOption =
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;

		fontSizeOption.setValue(fontSizeOption.getValue() + myDelta);
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.setValue(10);
		readerapp.BookTextView.myWordHeight=-1;
		readerapp.clearTextCaches();
		readerapp.repaintView();
		
	}
	
}
