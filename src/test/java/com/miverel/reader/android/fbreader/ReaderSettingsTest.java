/*
 * Checks the reader's in-page controls under Robolectric: the back key and quit, the popup menu
 * grid, display actions run by id through app().doAction, tap zones, rotation, brightness, the
 * more-functions panel and the font presets. The reader() helper, which ReaderPreferencesTest also
 * uses, opens the book, hides the hint with BACK and puts a fresh PopuMenu into its static
 * instance by reflection, so the popups belong to the Reader under test. Pixel checks compare
 * screenshots strip by strip through differ, and grid clicks go through clickGrid, which finds
 * items by action id rather than by position.
 */
package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.*;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.style.ZLTextBaseStyle;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {
	@Before
	public void fresh() throws Exception {
		reset();
	}

	/** Opens the reader past the hint and with a popup menu built for this Reader. */
	static Reader reader() throws Exception {
		final Reader reader = open();
		key(reader, KeyEvent.KEYCODE_BACK);
		// PopuMenu's no-arg constructor is private, so it is opened by reflection and the new
		// object is written into the static ourInstance field, keeping a menu built for an earlier
		// Reader out of this test.
		final Constructor<PopuMenu> c = PopuMenu.class.getDeclaredConstructor();
		c.setAccessible(true);
		final Field f = PopuMenu.class.getDeclaredField("ourInstance");
		f.setAccessible(true);
		f.set(null, c.newInstance());
		return reader;
	}

	/**
	 * Compares rows y0 inclusive to y1 exclusive across the full width and stops at the first
	 * differing pixel; b must be at least as large as a over that range or getPixel throws.
	 */
	private static boolean differ(Bitmap a, Bitmap b, int y0, int y1) {
		for (int y = y0; y < y1; ++y) {
			for (int x = 0; x < a.getWidth(); ++x) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the item by its "PlainItem" action id and clicks it with performItemClick, so the
	 * grid's own listener runs; fails when the id is absent.
	 */
	private static void clickGrid(String id) {
		final GridView grid = (GridView) PopuMenu.getInstance().getBasePopuMenu().getContentView().findViewById(R.id.GridView01);
		for (int i = 0; i < grid.getAdapter().getCount(); ++i) {
			final Object item = ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("PlainItem");
			if (((ZLApplication.Menubar.PlainItem) item).getActionId().equals(id)) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		fail(id + " not in the menu grid");
	}

	@Test
	public void backHidesHintStopsTimersAndLeavesOnce() throws Exception {
		final Reader reader = open();
		final View hint = reader.findViewById(R.id.ll1);
		// The hint overlay ll1 is shown on open, and the first BACK only hides it without
		// finishing.
		assertEquals(View.VISIBLE, hint.getVisibility());
		key(reader, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(reader.isFinishing());

		final ZLTextFixedPosition first = start();
		// fun_11_0 starts automatic page turning, seen as the start position moving forward after
		// real time passes.
		app().doAction("fun_11_0");
		Thread.sleep(2400);
		idle();
		assertTrue(start().compareTo(first) > 0);
		// fun_16 sets breakreminderOption to 1.
		app().doAction("fun_16");
		assertEquals(1, SleepAction.breakreminderOption.getValue());

		// The second BACK finishes the reader, switches auto turning off and sends an
		// INSTALL_SHORTCUT broadcast whose shortcut intent points at Reader.
		key(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
		assertFalse(app().autoTurnPageOption.getValue());
		assertEquals(0, autoTurnPageAction.TurnPageTimeOption.getValue());
		final Intent shortcut = shadowOf(reader.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(Reader.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

		// After reset the reopened reader keeps the hint hidden, and quit sends no second
		// shortcut, so exactly one broadcast is recorded across both runs.
		reset();
		final Reader again = open();
		assertEquals(View.GONE, again.findViewById(R.id.ll1).getVisibility());
		app().doAction("quit");
		assertTrue(again.isFinishing());
		assertEquals(1, shadowOf(reader.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void menuGridAndCycleActions() throws Exception {
		final Reader reader = reader();
		tap(reader, 0.5f);
		final PopupWindow menu = PopuMenu.getInstance().getBasePopuMenu();
		assertTrue(menu.isShowing());
		final ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		final ZLColor text = app().getColorProfile().RegularTextOption.getValue();
		final ZLColor bg = app().getColorProfile().BackgroundOption.getValue();
		// Values taken before the six actions; together fun_04 to fun_09 must change all five and
		// leave the underline on.
		final int size = style.FontSizeOption.getValue(), line = style.LineSpaceOption.getValue(), space = style.CharacterSpaceOption.getValue();
		for (String id : new String[] { "fun_04", "fun_05", "fun_06", "fun_07", "fun_08", "fun_09" }) {
			app().doAction(id);
		}
		assertNotEquals(size, (int) style.FontSizeOption.getValue());
		assertNotEquals(line, (int) style.LineSpaceOption.getValue());
		assertNotEquals(space, (int) style.CharacterSpaceOption.getValue());
		assertNotEquals(text, app().getColorProfile().RegularTextOption.getValue());
		assertNotEquals(bg, app().getColorProfile().BackgroundOption.getValue());
		assertTrue(app().showUnderlineOption.getValue());

		// fun_12_1 switches to the night profile while the popup stays open.
		clickGrid("fun_12_1");
		assertTrue(menu.isShowing());
		assertEquals(ColorProfile.NIGHT, app().getColorProfileName());
		final ZLColor night = app().getColorProfile().BackgroundOption.getValue();
		// In the night profile fun_08 only shows a toast and leaves the background unchanged.
		app().doAction("fun_08");
		assertEquals("黑天模式不能换背景。", ShadowToast.getTextOfLatestToast());
		assertEquals(night, app().getColorProfile().BackgroundOption.getValue());
		clickGrid("fun_12_0");
		assertEquals(ColorProfile.DAY, app().getColorProfileName());
		// fun_02_1 closes the popup menu.
		clickGrid("fun_02_1");
		assertFalse(menu.isShowing());

		tap(reader, 0.5f);
		// The top popup is reached through the private topPopuMenu field; its title shows the book
		// name and its close button finishes the reader.
		final Field f = PopuMenu.class.getDeclaredField("topPopuMenu");
		f.setAccessible(true);
		final View top = ((PopupWindow) f.get(PopuMenu.getInstance())).getContentView();
		assertEquals(com.miverel.singlebook.tools.getInstance(reader).getBookName(), ((android.widget.TextView) top.findViewById(R.id.bookname)).getText().toString());
		top.findViewById(R.id.close).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void footerTitleAndRulesArePainted() throws Exception {
		final Reader reader = reader();
		// top is 16 dp in pixels, and the same strip height is checked at the top and at the
		// bottom of the page view.
		final int h = reader.findViewById(R.id.main_view).getHeight(), top = ReaderApp.dip2px(16);
		final Bitmap both = screen(reader);
		// fun_14_0 changes only the bottom strip; the top strip stays identical.
		app().doAction("fun_14_0");
		final Bitmap noFooter = screen(reader);
		assertTrue(differ(both, noFooter, h - top, h));
		assertFalse(differ(both, noFooter, 0, top));
		// fun_17_0 then changes the top strip.
		app().doAction("fun_17_0");
		final Bitmap bare = screen(reader);
		assertTrue(differ(noFooter, bare, 0, top));
		// fun_09 must change the body between the two strips.
		app().doAction("fun_09");
		assertTrue(differ(bare, screen(reader), top, h - top));
	}

	@Test
	public void turningTapsRotationAndBrightness() throws Exception {
		final Reader reader = reader();
		final ZLTextFixedPosition first = start();
		// After fun_18_1, a tap at 0.1f turns the page forward.
		app().doAction("fun_18_1");
		tap(reader, 0.1f);
		assertTrue(start().compareTo(first) > 0);

		// fun_15 sets the window brightness to 0.4.
		app().doAction("fun_15");
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// rotate requests landscape and stores 0 in ReaderOrientation; autorotate hands
		// orientation to the sensor, rotate is refused with a toast while it is on, and a second
		// autorotate brings back landscape.
		app().doAction("rotate");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals(0, Reader.ReaderOrientation.getValue());
		app().doAction("autorotate");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, reader.getRequestedOrientation());
		app().doAction("rotate");
		assertEquals("自动旋转屏幕时不能翻转屏幕！", ShadowToast.getTextOfLatestToast());
		app().doAction("autorotate");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	@Test
	public void moreFunctionsPanelAndPageTurner() throws Exception {
		final Reader reader = reader();
		final PopupWindow panel = more();
		assertTrue(panel.isShowing());
		final View content = panel.getContentView();
		// Without a density qualifier, buttonFontSize3 sets the font size to 27.
		content.findViewById(R.id.buttonFontSize3).performClick();
		assertEquals(27, (int) ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		// buttonVerSlide clears both HorizontalOption and the widget's openTurnPageOption.
		content.findViewById(R.id.buttonVerSlide).performClick();
		assertFalse(ScrollingPreferences.Instance().HorizontalOption.getValue());
		assertFalse(((com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary) com.miverel.reader.zlibrary.core.library.ZLibrary.Instance()).getWidget().openTurnPageOption.getValue());
		content.findViewById(R.id.paintLine1).performClick();
		assertFalse(app().paintLine.getValue());
		content.findViewById(R.id.rotate2).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		panel.dismiss();
		idle();
		// Dismissing the panel shows the ll1 hint again.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll1).getVisibility());

		app().doAction("fun_10_1");
		assertTrue(ScrollingPreferences.Instance().HorizontalOption.getValue());
		app().doAction("pageTurner");
		// Choosing list item 3 sets page_turner_which to 3 and, as on the preference screen,
		// clears HorizontalOption.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		assertEquals(3, ScrollingPreferences.Instance().page_turner_which.getValue());
		assertFalse(ScrollingPreferences.Instance().HorizontalOption.getValue());
		// the special-effects item (J40) sets the value it stands for
		app().addAction("special", new showSpecialEffectsAction(app(), true));
		app().doAction("special");
		assertTrue(ScrollingPreferences.Instance().HorizontalOption.getValue());
	}

	@Test
	@Config(qualifiers = "tvdpi")
	public void fontPresetsAtADensityBetweenTheSets() throws Exception {
		reader();
		final PopupWindow panel = more();
		panel.getContentView().findViewById(R.id.buttonFontSize3).performClick();
		assertEquals(43, (int) ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		panel.dismiss();
		final MoreFunActivity activity = Robolectric.buildActivity(MoreFunActivity.class).setup().get();
		activity.findViewById(R.id.buttonFontSize2).performClick();
		assertEquals(31, (int) ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
	}

	@Test
	public void fullScreenMenuActivity() throws Exception {
		final Reader reader = reader();
		// With the popup option off, the tap starts MenuActivity instead of the popup.
		ZLAndroidApplication.Instance().usePopuWindowMenuOption.setValue(false);
		tap(reader, 0.5f);
		final Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		final MenuActivity menu = org.robolectric.Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		final GridView grid = (GridView) menu.findViewById(R.id.gridview);
		final int size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
		for (int i = 0; i < grid.getAdapter().getCount(); ++i) {
			// Clicking the fun_04 item in the full-screen grid changes the font size, and the menu
			// activity stays open.
			if ("fun_04".equals(((ZLApplication.Menubar.PlainItem) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("PlainItem")).getActionId())) {
				grid.performItemClick(null, i, i);
			}
		}
		assertNotEquals(size, (int) ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
		assertFalse(menu.isFinishing());
	}
}
