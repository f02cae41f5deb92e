/*
 * Adds rows through OptionsActivity's helpers. The checkboxes pass their 1 or 0 on to ReaderApp
 * actions, and the value rows store straight into the base text style's options.
 */
package com.miverel.reader.android.fbreader.preferences;

import android.os.Bundle;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.text.view.style.ZLTextBaseStyle;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

/** Display settings: footer, title, font size and spacing. */
public class DisplayPreferenceActivity extends OptionsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		final ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		// The checkbox hands over 1 or 0, so the action run is fun_14_1 or fun_14_0.
		addCheck("显示页脚", readerapp.showFooterOption.getValue(), v -> readerapp.doAction("fun_14_" + v));
		addCheck("显示标题", readerapp.showBookTitle.getValue(), v -> readerapp.doAction("fun_17_" + v));
		// A stored size that is not in the list leaves every size button off.
		addValues("字号", style.FontSizeOption, new int[] { 14, 16, 20, 24, 28, 34, 40, 46 });
		addValues("行距", style.LineSpaceOption, new int[] { 10, 15, 20, 25, 30 });
		addValues("字距", style.CharacterSpaceOption, new int[] { 0, 1, 2, 3 });
	}
}
