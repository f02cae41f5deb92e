/*
 * Runs a break reminder whose level is kept in a persistent integer option, where 0 means off.
 * Each run() steps the level. The constructor and run() then either cancel the timer or schedule a
 * one-shot Timer for the level's delay. When the timer fires, its TimerTask posts message 1 to the
 * static Handler, which opens the reminder dialog unless one is already showing or the level is 0.
 * The dialog's ignore button reschedules the reminder five minutes later, while cancel or back
 * turns it off. timer, task and showDialoging are static, so every instance shares one schedule.
 */
package com.miverel.reader.fbreader.fbreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.core.resources.ZLResource;

import java.util.Timer;
import java.util.TimerTask;

/***
* 休息提醒动作
*/

public class SleepAction extends FBAction {
	/**
	 * Level from 0 to 5 with default 0. run() resets 5 back to 0, so the levels it leaves behind
	 * are 0 to 4.
	 */
	public static final ZLIntegerRangeOption breakreminderOption = new ZLIntegerRangeOption("LookNFeel", "breakreminder", 0, 5, 0);
	public static Timer timer = null;
	/**
	 * True while the reminder dialog is visible, so a second message cannot stack another dialog.
	 * Both start methods reset it to false.
	 */
	public static boolean showDialoging = false;
	/**
	 * Built with the no-argument Handler constructor when the class loads, so the dialog is
	 * created on that thread's looper and not on the Timer's thread.
	 */
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!showDialoging && breakreminderOption.getValue() != 0) {
					try {
						final ZLResource dialogResource = ZLResource.resource("dialog").getResource("breakreminder");
						AlertDialog dialog = new AlertDialog.Builder(Reader.Instance)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										closeTaskDialog();
									}
								}).setIcon(R.drawable.icon)// 图标
								.setTitle(dialogResource.getResource("breakreminder").getValue())
								.setMessage(dialogResource.getResource("bm_message").getValue())
								.setNeutralButton(dialogResource.getResource("ignore").getValue(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int whichButton) {
										dialog.dismiss();
										showDialoging = false;
										stopSleepTask();
										// Ignoring keeps the reminder alive but uses a fixed
										// 300000 ms delay instead of the level's normal interval,
										// unless the level was set to 0 meanwhile.
										if (breakreminderOption.getValue() == breakreminderOption.MinValue) {
											stopSleepTask();
										} else {
											startSleepTask(300000); // 延迟5分钟触发
										}
									}
								})
								.setNegativeButton(dialogResource.getResource("cancel").getValue(), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(final DialogInterface dialog, final int whichButton) {
										closeTaskDialog();
										dialog.dismiss();
									}
								}).create();
						dialog.show();
						showDialoging = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};
	public static TimerTask task = null;

	public SleepAction(final ReaderApp fbreader) {
		super(fbreader);
		// Brings the shared timer in line with the stored level whenever an instance is created.
		if (breakreminderOption.getValue() == breakreminderOption.MinValue) {
			stopSleepTask();
		} else {
			startSleepTask();
		}
	}

	@Override
	protected void run() {
		// Example: level 3 becomes 4 and schedules a 3-hour reminder, and level 4 becomes 5, then
		// 0, which stops the timer.
		breakreminderOption.setValue(breakreminderOption.getValue() + 1);
		if (breakreminderOption.getValue() == breakreminderOption.MaxValue) {
			breakreminderOption.setValue(breakreminderOption.MinValue);
		}
		if (breakreminderOption.getValue() == breakreminderOption.MinValue) {
			stopSleepTask();
		} else {
			startSleepTask();
		}
	}

	/**
	 * Cancels the timer but keeps the reference. A cancelled Timer cannot schedule again, so both
	 * start methods build a new one.
	 */
	public static void stopSleepTask() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Uses the caller's delay in milliseconds, but only for levels 1 to 4. At any other level a
	 * new timer is still created but nothing is scheduled.
	 */
	public static void startSleepTask(final int time) {
		stopSleepTask();
		timer = new Timer();
		showDialoging = false;
		task = new TimerTask() {

			@Override
			public void run() {
				final Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		if (breakreminderOption.getValue() == 1) {
			timer.schedule(task, time);
		} else if (breakreminderOption.getValue() == 2) {
			timer.schedule(task, time);
		} else if (breakreminderOption.getValue() == 3) {
			timer.schedule(task, time);
		} else if (breakreminderOption.getValue() == 4) {
			timer.schedule(task, time);
		}
	}

	public static void startSleepTask() {
		stopSleepTask();
		timer = new Timer();
		showDialoging = false;
		task = new TimerTask() {

			@Override
			public void run() {
				final Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Level delays: 1 is 30 minutes, 2 is 1 hour, 3 is 2 hours and 4 is 3 hours.
		if (breakreminderOption.getValue() == 1) {
			timer.schedule(task, 1800000);
		} else if (breakreminderOption.getValue() == 2) {
			timer.schedule(task, 3600000);
		} else if (breakreminderOption.getValue() == 3) {
			timer.schedule(task, 7200000);
		} else if (breakreminderOption.getValue() == 4) {
			timer.schedule(task, 10800000);
		}
	}

	/**
	 * Turns the reminder off for good by storing level 0, so it stays off until run() steps the
	 * level again.
	 */
	static void closeTaskDialog() {
		showDialoging = false;
		stopSleepTask();
		breakreminderOption.setValue(0);
	}

}
