/*
 * Two radio rows. The break reminder stores the chosen index and starts or stops the sleep task.
 * The auto-turn row sets TurnPageTimeOption and then runs its action.
 */
package com.miverel.reader.android.fbreader.preferences;

import android.os.Bundle;

import com.miverel.reader.fbreader.fbreader.SleepAction;
import com.miverel.reader.fbreader.fbreader.autoTurnPageAction;
import com.miverel.reader.zlibrary.core.application.ZLApplication;

/** The timers: the break reminder and the automatic page turn. */
public class SleepPreferenceActivity extends OptionsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChoice("休息提醒", new String[] { "关闭", "30分钟", "1小时", "2小时", "3小时" }, SleepAction.breakreminderOption.getValue(), i -> {
			SleepAction.breakreminderOption.setValue(i);
			if (i == 0) {
				SleepAction.stopSleepTask();
			} else {
				SleepAction.startSleepTask();
			}
		});
		// The auto turn action steps the stored interval by 10 s and starts or stops its timer, so it
		// is handed the step before the chosen one (30 s steps to off).
		addChoice("自动翻页", new String[] { "关闭", "10秒", "20秒", "30秒" }, autoTurnPageAction.TurnPageTimeOption.getValue() / 10000, i -> {
			// Example: choosing 20秒, index 2, stores 10000, and the action steps it to 20000.
			// Choosing 关闭, index 0, stores 30000, which steps to off.
			autoTurnPageAction.TurnPageTimeOption.setValue(i == 0 ? 30000 : (i - 1) * 10000);
			ZLApplication.Instance().doAction("fun_11_0");
		});
	}
}
