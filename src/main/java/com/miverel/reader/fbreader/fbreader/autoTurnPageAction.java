/*
 * Each run adds 10 seconds to the auto-turn interval, cycling off, 10 s, 20 s, 30 s, then off
 * again. While the interval is on, a fresh Timer waits 2 seconds and then fires every interval.
 * Each firing posts message 1 to this instance's Handler, which turns the page forward. The run
 * ends by clearing text caches, repainting and showing a confirmation toast.
 */
package com.miverel.reader.fbreader.fbreader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

import java.util.Timer;
import java.util.TimerTask;

/***
* 自动翻页动作
*/
 
public class  autoTurnPageAction extends FBAction {
	/**
	 * Interval in milliseconds, where 0 means auto-turn is off.
	 */
	public final static ZLIntegerRangeOption TurnPageTimeOption = new ZLIntegerRangeOption("Options", "TurnPageTime", 0, 30001, 0);
	public static Timer timer = null;
	public static TimerTask task = null;
	/**
	 * Belongs to the instance, while the timer and task are static. Tasks post to the handler of
	 * the action that created them.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			try{
				final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				switch (msg.what) {
				case 1:
					final ZLAndroidWidget widget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
					if (widget.openTurnPageOption.getValue()) {
						// Integer division puts x at or just under the width, for example width
						// 1000 gives 996, and y at five sixths of the height.
						widget.dX = widget.getWidth() / 6 * 6;
						widget.dY = widget.getHeight() / 6 * 5;
					}
					readerapp.getTextView().doScrollPage((int) widget.dX, (int) widget.dY, true);
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}

	};

	public autoTurnPageAction(final ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run() {
		// Example: 30000 plus 10000 exceeds 30000, so auto-turn switches off and the interval
		// resets to 0.
		TurnPageTimeOption.setValue(TurnPageTimeOption.getValue() + 10000);
		if (TurnPageTimeOption.getValue() > 30000) {
			readerapp.autoTurnPageOption.setValue(false);
			TurnPageTimeOption.setValue(0);
		} else {
			readerapp.autoTurnPageOption.setValue(true);
		}
		try {
			if (readerapp.autoTurnPageOption.getValue()) {
				// Cancels the previous timer first, so only one auto-turn schedule is ever
				// running.
				if (timer != null) {
					timer.cancel();
					task.cancel();
				}
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						final Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				// The first turn comes after 2000 ms, then one follows every interval.
				timer.schedule(task, 2000, TurnPageTimeOption.getValue());
			} else {
				if (timer != null) {
					timer.cancel();
					task.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		readerapp.clearTextCaches();
		readerapp.repaintView();
		Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("setok").getValue(), Toast.LENGTH_SHORT).show();
	}
}
