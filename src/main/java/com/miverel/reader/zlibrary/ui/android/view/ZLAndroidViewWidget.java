/*
 * Forwards page scrolling and auto-scrolling requests to the widget held by the ZLAndroidLibrary
 * singleton, which is looked up again on every call.
 */
package com.miverel.reader.zlibrary.ui.android.view;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;

public class ZLAndroidViewWidget {
	public void scrollTo(int viewPage, int shift) {
		final ZLAndroidWidget androidWidget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
		androidWidget.scrollToPage(viewPage, shift);
	}

	public void startAutoScrolling(int viewPage) {
		final ZLAndroidWidget androidWidget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
		androidWidget.startAutoScrolling(viewPage);
	}
}
