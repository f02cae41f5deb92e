/*
 * Drives the reader's settings screens under Robolectric: each test opens a Reader through the
 * ReaderTest helpers, runs a menu action with app().doAction, catches the screen started for
 * result, builds it, clicks views found by their label text, then hands a result back and checks
 * the stored options and the drawn page. For each screen, screen, click and back must run in that
 * order, so the reader gets its result before the assertions read the options. Reopening a screen
 * afterwards shows whether it reads back what was stored. The last tests cover the memory figure
 * drawn in the footer and the floating icon, which must appear only after a user leave and must
 * act only when another app is on top.
 */
package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.preferences.*;
import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.fbreader.fbreader.SleepAction;
import com.miverel.reader.fbreader.fbreader.autoTurnPageAction;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.util.MenuFloatActivity;
import com.miverel.util.MiverelFloatView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPreferencesTest {
	@Before
	public void fresh() throws Exception {
		// MenuFloatActivity.Instance is a static field, so without clearing it a value left by one
		// test would still be set in the next.
		reset();
		MenuFloatActivity.Instance = null;
	}

	/** Runs the menu id, checks it asks for the screen with request 19 and starts that screen. */
	private static Activity screen(Reader reader, String id, Class<? extends Activity> cls) {
		app().doAction(id);
		// getNextStartedActivityForResult takes the oldest start-for-result recorded on the
		// reader's shadow, so a start left unconsumed by an earlier action would be returned here
		// instead.
		final ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(19, started.requestCode);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		// setup() drives create, start, resume and visible, so the screen's view tree exists and
		// find can search it by label.
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Closes the screen and hands its result to the reader, as the system does. */
	private static void back(Reader reader, Activity screen) {
		screen.finish();
		// The returned intent only names the screen's class, and the code is RESULT_CANCELED with
		// no data, so any change the reader shows afterwards must come from the options the screen
		// wrote.
		shadowOf(reader).receiveResult(new Intent(screen, screen.getClass()), Activity.RESULT_CANCELED, null);
		idle();
	}

	/**
	 * Depth-first search in child order that returns the first TextView, CheckBox and RadioButton
	 * included, whose text equals the label exactly, or null. When two views share a label the
	 * earlier one in the tree wins, which is why the sleep test reaches the second 关闭 through its
	 * sibling.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				final View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Fails with the label as the message when nothing matches, so a changed label is reported by
	 * name rather than as a NullPointerException on performClick.
	 */
	private static View click(Activity screen, String text) {
		final View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
		idle();
		return view;
	}

	/**
	 * Wraps the book view's end cursor in a ZLTextFixedPosition so page ends can be compared with
	 * compareTo.
	 */
	private static ZLTextFixedPosition end() {
		return new ZLTextFixedPosition(app().BookTextView.getEndCursor());
	}

	@Test
	public void displayScreenFooterAndFont() {
		final Reader reader = open();
		final ZLTextFixedPosition before = end();
		final Activity display = screen(reader, "displayPreferences", DisplayPreferenceActivity.class);
		// The starting states are checked first, so the clicks below are known to turn the footer
		// box off and to move the font away from 24.
		assertTrue(((CheckBox) find(display.getWindow().getDecorView(), "显示页脚")).isChecked());
		assertTrue(((RadioButton) find(display.getWindow().getDecorView(), "24")).isChecked());
		click(display, "显示页脚");
		// 34 and 25 belong to different radio groups: the assertions below show 34 ends up in
		// FontSizeOption and 25 in LineSpaceOption.
		click(display, "34");
		click(display, "25");
		back(reader, display);
		assertFalse(app().showFooterOption.getValue());
		// Turning the footer off also leaves FooterHeightOption at 0.
		assertEquals(0, (int) app().FooterHeightOption.getValue());
		assertEquals(25, (int) ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.getValue());
		assertEquals(34, (int) ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		// A larger font fits less text on the page, so the new end position must come before the
		// old one and compareTo must be negative.
		assertTrue(end().compareTo(before) < 0);

		// Reopening the screen shows the box unchecked and 34 selected, so the screen reads its
		// initial state back from the stored options.
		final Activity again = screen(reader, "displayPreferences", DisplayPreferenceActivity.class);
		assertFalse(((CheckBox) find(again.getWindow().getDecorView(), "显示页脚")).isChecked());
		assertTrue(((RadioButton) find(again.getWindow().getDecorView(), "34")).isChecked());
	}

	@Test
	public void generalScreenMenuVolumeKeysAndPageTurner() {
		final Reader reader = open();
		// BACK first hides the hint overlay, as ReaderSettingsTest checks, so later keys and taps
		// reach the page.
		key(reader, KeyEvent.KEYCODE_BACK);
		final Activity general = screen(reader, "preferences", PreferenceActivity.class);
		// The three labels map to usePopuWindowMenuOption, page_turner_which and HorizontalOption,
		// as the assertions after back show.
		click(general, "弹出式菜单");
		click(general, "音量键翻页");
		click(general, "垂直滑动");
		back(reader, general);
		assertFalse(ZLAndroidApplication.Instance().usePopuWindowMenuOption.getValue());
		assertEquals(3, (int) ScrollingPreferences.Instance().page_turner_which.getValue());
		assertFalse(ScrollingPreferences.Instance().HorizontalOption.getValue());

		final ZLTextFixedPosition first = start();
		// Even with page_turner_which at 3, volume down leaves the start position unchanged here.
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, start().compareTo(first));

		// With usePopuWindowMenuOption off, a tap at 0.5f starts MenuActivity rather than showing
		// the popup.
		tap(reader, 0.5f);
		final Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		final GridView grid = (GridView) Robolectric.buildActivity(MenuActivity.class, intent).setup().get().findViewById(R.id.gridview);
		final List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); ++i) {
			// Each grid item is a Map whose "PlainItem" entry holds the menubar item, so the loop
			// collects the action ids the grid shows.
			shown.add(((ZLApplication.Menubar.PlainItem) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("PlainItem")).getActionId());
		}
		final List<String> all = new ArrayList<String>();
		// The expected set is every menubar item that is both visible and enabled; the grid must
		// hold the same count and include the named ids.
		for (ZLApplication.Menubar.PlainItem item : app().getMenubar().items()) {
			if (app().isActionVisible(item.getActionId()) && app().isActionEnabled(item.getActionId())) {
				all.add(item.getActionId());
			}
		}
		assertEquals(all.size(), shown.size());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("fun_11_0", "fun_16", "rotate", "preferences", "displayPreferences", "sleepPreferences", "bookInfo")));
	}

	@Test
	public void fullScreenStatusBarWithMenuAndFooterMemory() throws Exception {
		// Built directly rather than through open() so the controller is kept and can be taken
		// through pause, stop and destroy below.
		final ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
		idle();
		final Reader reader = controller.get();
		// Before the option is set, the window carries no fullscreen flag.
		assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Activity general = screen(reader, "preferences", PreferenceActivity.class);
		assertFalse(((CheckBox) find(general.getWindow().getDecorView(), "全屏")).isChecked());
		assertFalse(((CheckBox) find(general.getWindow().getDecorView(), "页脚显示内存")).isChecked());
		click(general, "全屏");
		click(general, "菜单时显示状态栏");
		click(general, "页脚显示内存");
		back(reader, general);

		// the footer's text: chapter, then the memory figure before the progress
		final View widget = reader.findViewById(R.id.main_view);
		final List<String> drawn = new ArrayList<String>();
		// A Canvas subclass records each drawText string in order instead of comparing pixels; the
		// last string drawn is taken as the footer text.
		widget.draw(new Canvas(Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// The pattern is an optional minus sign, digits and k, two spaces, then a percentage with
		// one decimal, for example "1234k  12.5%".
		assertTrue(drawn.toString(), drawn.get(drawn.size() - 1).matches("-?\\d+k  \\d+\\.\\d%"));

		// The first reader is destroyed and a new one opened, so the fullscreen flag seen next is
		// set from the stored option at creation.
		controller.pause().stop().destroy();
		final Reader again = ReaderSettingsTest.reader();
		final int flags = again.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// A tap at 0.5f shows the popup and adds FORCE_NOT_FULLSCREEN so the status bar appears
		// with the menu; MENU closes the popup and clears that flag again.
		tap(again, 0.5f);
		assertTrue(PopuMenu.getInstance().getBasePopuMenu().isShowing());
		assertNotEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		key(again, KeyEvent.KEYCODE_MENU);
		assertFalse(PopuMenu.getInstance().getBasePopuMenu().isShowing());
		assertEquals(0, again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	@Test
	public void sleepScreenStartsTheTimers() throws Exception {
		final Reader reader = open();
		key(reader, KeyEvent.KEYCODE_BACK);
		final ZLTextFixedPosition first = start();
		final Activity sleep = screen(reader, "sleepPreferences", SleepPreferenceActivity.class);
		// The first 关闭 radio on the screen starts out checked.
		assertTrue(((RadioButton) find(sleep.getWindow().getDecorView(), "关闭")).isChecked());
		// 1小时 sets breakreminderOption to 2, and 10秒 turns auto page turning on with
		// TurnPageTimeOption at 10000, as asserted after back.
		click(sleep, "1小时");
		click(sleep, "10秒");
		back(reader, sleep);
		assertEquals(2, SleepAction.breakreminderOption.getValue());
		assertTrue(app().autoTurnPageOption.getValue());
		assertEquals(10000, autoTurnPageAction.TurnPageTimeOption.getValue());
		// Thread.sleep lets wall-clock time pass before idle(); the assertion below expects the
		// start position to have moved forward by then.
		Thread.sleep(2400);
		idle();
		assertTrue(start().compareTo(first) > 0);

		final Activity again = screen(reader, "sleepPreferences", SleepPreferenceActivity.class);
		// Reopening shows 1小时 still selected, read back from breakreminderOption.
		assertTrue(((RadioButton) find(again.getWindow().getDecorView(), "1小时")).isChecked());
		assertTrue(SleepAction.task.cancel());
		click(again, "关闭");
		// the auto turn's own "关闭"
		((ViewGroup) find(again.getWindow().getDecorView(), "10秒").getParent()).getChildAt(0).performClick();
		back(reader, again);
		// Both 关闭 choices reset their options: the reminder to 0, auto turning off with a period
		// of 0.
		assertEquals(0, SleepAction.breakreminderOption.getValue());
		assertFalse(app().autoTurnPageOption.getValue());
		assertEquals(0, autoTurnPageAction.TurnPageTimeOption.getValue());
	}

	@Test
	public void bookInfoShowsTheBook() {
		final Reader reader = open();
		final Activity info = screen(reader, "bookInfo", BookInfoActivity.class);
		// The screen's first content child is one TextView holding all the book details.
		final String text = ((TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		// The bundled book's file name, dengta.txt, fills the first two lines and also ends the
		// text.
		assertTrue(text, text.startsWith("书名：dengta.txt\n作者：dengta.txt"));
		assertTrue(text, text.endsWith("dengta.txt"));
	}

	/**
	 * Fakes the running task list so the top task's base activity is topTask, then sends a down
	 * and an up at (5,5) 50 ms apart, which the icon takes as a tap.
	 */
	private static void tapIcon(String topTask) {
		final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("x", topTask);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		final long t = SystemClock.uptimeMillis();
		MiverelFloatView.ins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		MiverelFloatView.ins.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	@Test
	public void floatingIconOnlyAfterLeavingForAnotherApp() {
		// ins is static, so it is cleared first; a view left by an earlier test would make the
		// null check below meaningless.
		MiverelFloatView.ins = null;
		final ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
		idle();
		// the chapter list is started as no leave of the user's, so the system gives no leave hint
		app().doAction("fun_02_1");
		assertNotEquals(0, shadowOf(controller.get()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// A plain stop and restart, with no leave hint, must not create the icon.
		controller.pause().stop().restart().resume();
		assertNull(MiverelFloatView.ins);

		// userLeaving() delivers the leave hint, and only after it does stopping create and attach
		// the icon.
		controller.userLeaving().pause().stop();
		idle();
		final MiverelFloatView icon = MiverelFloatView.ins;
		assertTrue(icon.isAttachedToWindow());
		final org.robolectric.shadows.ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// Cleared so that only starts caused by the taps below are seen.
		application.clearNextStartedActivities();

		// While the reader's own task is on top, tapping the icon starts nothing.
		tapIcon(Reader.class.getName());
		assertNull(application.getNextStartedActivity());
		// With a launcher on top the tap opens MenuFloatActivity; a second tap while that menu
		// exists starts nothing more.
		tapIcon("com.android.launcher3.Launcher");
		final Intent intent = application.getNextStartedActivity();
		assertEquals(MenuFloatActivity.class.getName(), intent.getComponent().getClassName());
		final MenuFloatActivity menu = Robolectric.buildActivity(MenuFloatActivity.class, intent).setup().get();
		tapIcon("com.android.launcher3.Launcher");
		assertNull(application.getNextStartedActivity());

		// 返回阅读 starts Reader again and finishes the float menu.
		click(menu, "返回阅读");
		assertEquals(Reader.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// Resuming the reader takes the icon off the window.
		controller.restart().resume();
		idle();
		assertFalse(icon.isAttachedToWindow());

		// After quit and destroy, ins still points at the same view: it is detached, not cleared.
		app().doAction("quit");
		controller.pause().stop().destroy();
		assertSame(icon, MiverelFloatView.ins);
	}
}
