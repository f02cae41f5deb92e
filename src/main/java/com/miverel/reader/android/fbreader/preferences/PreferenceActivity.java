/*
 * Most checkboxes write their 0 or 1 as a boolean straight into an option. Whole-page turning and
 * the page-turner choice go through ReaderApp actions instead, with the choice appended to the
 * action id.
 */
package com.miverel.reader.android.fbreader.preferences;

import android.os.Bundle;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.sunshinereader.logo.StaticData;

/** General settings: the menu, full screen, the footer's memory, page turning and the volume keys. */
public class PreferenceActivity extends OptionsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ZLAndroidApplication application = ZLAndroidApplication.Instance();
		final ScrollingPreferences scrolling = ScrollingPreferences.Instance();
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		addCheck("弹出式菜单", application.usePopuWindowMenuOption.getValue(), v -> application.usePopuWindowMenuOption.setValue(v == 1));
		addCheck("菜单时显示状态栏", application.ShowStatusBarWhenMenuIsActiveOption.getValue(), v -> application.ShowStatusBarWhenMenuIsActiveOption.setValue(v == 1));
		addCheck("全屏", StaticData.getInstance().fullSreenOption.getValue(), v -> StaticData.getInstance().fullSreenOption.setValue(v == 1));
		addCheck("页脚显示内存", StaticData.FooterShowMemoryOption.getValue(), v -> StaticData.FooterShowMemoryOption.setValue(v == 1));
		// Runs fun_18_1 when checked and fun_18_0 when cleared.
		addCheck("整页翻页", readerapp.wholeTurnPageOption.getValue(), v -> readerapp.doAction("fun_18_" + v));
		addCheck("音量键翻页", scrolling.VolumeKeysOption.getValue(), v -> scrolling.VolumeKeysOption.setValue(v == 1));
		addCheck("音量键反向翻页", scrolling.InvertVolumeKeysOption.getValue(), v -> scrolling.InvertVolumeKeysOption.setValue(v == 1));
		// The names come from the pageturner array, and page_turner_which is used as the index of
		// the checked one. The chosen index is appended to fun_10_1, so index 2 runs fun_10_12.
		addChoice("翻页方式", getResources().getStringArray(R.array.pageturner), scrolling.page_turner_which.getValue(), i -> readerapp.doAction("fun_10_1" + i));
	}
}
