/*
 * Drives the Reader activity under Robolectric through regression scenarios: orientation buttons
 * in the more panel, touch-selected notes and sharing one to a message app, the pay gate at the
 * last free page, the options menu against the centre-tap menu, and page numbers for a very large
 * plain text. Every test starts from reset(), which clears the statics left over from the previous
 * test, and then builds its activity with ReaderTest.open or ReaderSettingsTest.reader. The
 * helpers imported from ReaderTest push input through the real views or activity handlers and then
 * run the main looper, so each assertion sees the state after all posted work has run.
 */
package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.android.internal.view.menu.IconMenuItemView;
import com.android.internal.view.menu.MenuItemImpl;
import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupManager;
import com.miverel.pop.PopupThChangeBackground;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.fbreader.ColorProfile;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slips of issue 7, each through the running Reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSlipsTest {
	@Before
	public void fresh() throws Exception {
		// Runs before any activity is built, so app() cannot return the application left over from
		// the previous test.
		reset();
	}

	/** Selects text of the current page by touch and saves it as a note. */
	private static void saveNote(Reader reader, String text) {
		final View widget = reader.findViewById(R.id.main_view);
		// Newlines that pageText puts between paragraphs are removed so they take no index; a
		// character index can then serve as an index into TextElementMap only while every area
		// adds exactly one character, as with the Chinese text used here.
		final String page = pageText(app().BookTextView).replace("\n", "");
		final List<ZLTextElementArea> areas = app().BookTextView.myCurrentPage.TextElementMap;
		final int from = page.indexOf(text);
		// The page text is the assertion message, so a failed search shows what the page actually
		// holds.
		assertTrue(page, from >= 0);
		// Down on the first character and move and up on the last, so the selection covers
		// text.length() areas; for example "一个下雨的" found at index k selects areas k to k+4.
		touch(widget, MotionEvent.ACTION_DOWN, areas.get(from));
		touch(widget, MotionEvent.ACTION_MOVE, areas.get(from + text.length() - 1));
		touch(widget, MotionEvent.ACTION_UP, areas.get(from + text.length() - 1));
		idle();
		// Clicked only after idle() has let the selection's posted work run; the saved selection
		// is what BookSelectTxt.bookSelectTxts reads back below.
		PopuSelectionMenu.getInstance().save.performClick();
		idle();
	}

	@Test
	public void orientationButtonsFollowTheirLabels() throws Exception {
		final Reader reader = ReaderSettingsTest.reader();
		// more() runs the "more" action and reads the panel's private popup window by reflection.
		final View content = more().getContentView();
		// The expected orientation comes from each button's label, not from its id: the button
		// labelled 竖屏 must request portrait and the other landscape, and the label is the failure
		// message.
		for (int id : new int[] { R.id.rotate1, R.id.rotate2 }) {
			final Button button = (Button) content.findViewById(id);
			button.performClick();
			assertEquals(button.getText().toString(), "竖屏".equals(button.getText().toString())
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		}
	}

	@Test
	public void notesInNextParagraphStaySeparateAndMessageNamesTheBook() {
		final Reader reader = open();
		reader.findViewById(R.id.showbuttom).performClick();
		idle();
		// Two separate selections must give two stored notes with exactly the selected texts,
		// neither merged nor cut; the count and contains checks below hold both conditions.
		saveNote(reader, "一个下雨的");
		saveNote(reader, "前，把信");
		final List<String> texts = new ArrayList<String>();
		for (BookSelectTxt note : BookSelectTxt.bookSelectTxts(app().Model.Book.getId())) {
			texts.add(note.getText());
		}
		assertEquals(2, texts.size());
		assertTrue(texts.toString(), texts.contains("一个下雨的") && texts.contains("前，把信"));

		// a message app is installed: the note menu's message button sends the note
		final ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.example.sms";
		sms.activityInfo.name = "com.example.sms.Send";
		sms.nonLocalizedLabel = "信息";
		shadowOf(reader.getPackageManager()).addResolveInfoForIntent(
			new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), sms);
		final View widget = reader.findViewById(R.id.main_view);
		// Uses the same index-to-area mapping as saveNote to find an area inside the first saved
		// note.
		final ZLTextElementArea area = app().BookTextView.myCurrentPage.TextElementMap.get(pageText(app().BookTextView).replace("\n", "").indexOf("下雨"));
		// A down and up on the same area is a tap on the note; button3 is then clicked to send it
		// by message.
		touch(widget, MotionEvent.ACTION_DOWN, area);
		touch(widget, MotionEvent.ACTION_UP, area);
		idle();
		reader.findViewById(R.id.button3).performClick();
		// getNextStartedActivity returns the intent recorded for the click and removes it from the
		// queue.
		final Intent sent = shadowOf(reader).getNextStartedActivity();
		assertEquals("com.example.sms", sent.getPackage());
		final String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The sent text must begin with the fixed prefix and the note and end with a line naming
		// the title of the book now open.
		assertTrue(text, text.startsWith("我正在阅读：一个下雨的") && text.endsWith("\n摘自《" + app().Model.Book.getTitle() + "》"));
	}

	@Test
	public void lastFreePageVolumeUpGoesBackAndTrackballAsksToPay() {
		final Reader reader = open();
		// Searches the TOC for the locked chapter by its title and keeps the paragraph where it
		// starts; the last matching entry wins.
		int locked = -1;
		for (TOCTree tree : app().Model.TOCTree) {
			if ("第五章 新的灯火".equals(tree.getText())) {
				locked = tree.getReference().ParagraphIndex;
			}
		}
		// Starts one paragraph before the locked chapter and turns pages on the view itself until
		// the page's end cursor falls in that chapter, which makes it the last free page.
		app().BookTextView.gotoPosition(locked - 1, 0, 0);
		while (!"第五章 新的灯火".equals(app().getTocName(app().BookTextView.getEndCursor()))) {
			app().BookTextView.onScrollingFinished(ZLTextView.PAGE_NEXT);
		}
		final ZLTextFixedPosition lastFree = start();
		// Only the first three characters of the chapter name are compared, so the page's start
		// must still be in chapter four.
		assertEquals("第四章", app().getTocName().substring(0, 3));
		// Volume up from the last free page must go back a page and start no pay screen.
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertNull(shadowOf(reader).getNextStartedActivity());
		assertTrue(start().compareTo(lastFree) < 0);
		// forward from the last free page still asks to pay
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("com.miverel.singlebook.fee", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(lastFree));
		// so does the trackball's one-line scroll, which shows no line of the locked chapter
		reader.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1, 0));
		assertEquals("com.miverel.singlebook.fee", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(lastFree));
	}

	@Test
	public void menuKeyOpensTheOptionsMenuAndCentreTapTheGrid() throws Exception {
		final Reader reader = ReaderSettingsTest.reader();
		// Keeps the menu built at startup so the next assert can prove the menu key built a new
		// one.
		final Menu built = Reader.menuall;
		key(reader, KeyEvent.KEYCODE_MENU);
		assertNotSame(built, Reader.menuall);
		final List<String> titles = new ArrayList<String>();
		MenuItemImpl theme = null;
		// Collects the titles of visible items only, but finds the theme item whether or not it is
		// visible.
		for (int i = 0; i < Reader.menuall.size(); ++i) {
			final MenuItemImpl item = (MenuItemImpl) Reader.menuall.getItem(i);
			if (item.isVisible()) {
				titles.add(item.getTitle().toString());
			}
			if ("阅读主题".equals(item.getTitle().toString())) {
				theme = item;
			}
		}
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("阅读主题", "设置", "书籍信息", "我的书签", "推荐")));
		// invoke() runs the item as if it were chosen, which must show the theme popup.
		theme.invoke();
		assertTrue(PopupThChangeBackground.instance.isShow());

		// Clears every popup so the centre tap starts with none showing.
		PopupManager.getInstance().dismissAll();
		tap(reader, 0.5f);
		assertTrue(PopuMenu.getInstance().getBasePopuMenu().isShowing());
		// While the centre-tap menu shows, the menu key must close it.
		key(reader, KeyEvent.KEYCODE_MENU);
		assertFalse(PopuMenu.getInstance().getBasePopuMenu().isShowing());
	}

	/** The cell of the options menu on screen with this title; null while no options menu shows. */
	private static View optionsMenuCell(String title) {
		final ArrayList<View> found = new ArrayList<View>();
		// Searches every window's view tree, since the options menu is drawn in its own window
		// rather than in the activity's.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Appends to found every view whose text contains the title, so one list gathers the
			// matches of all windows.
			window.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		}
		for (View view : found) {
			// Only a shown IconMenuItemView counts, so other views with the same text and menu
			// windows no longer on screen are ignored.
			if (view instanceof IconMenuItemView && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void optionsMenuOpensAgainAfterAnItemAndAfterBack() throws Exception {
		final Reader reader = ReaderSettingsTest.reader();
		key(reader, KeyEvent.KEYCODE_MENU);
		// Choosing the 夜间 cell switches the colour profile to night and closes the menu, so no 白天
		// cell may show until the menu key opens the menu again.
		optionsMenuCell("夜间").performClick();
		idle();
		assertEquals(ColorProfile.NIGHT, app().getColorProfileName());
		assertNull(optionsMenuCell("白天"));
		key(reader, KeyEvent.KEYCODE_MENU);
		final View day = optionsMenuCell("白天");
		assertNotNull(day);
		// back on the menu closes it; the menu key opens it again
		day.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		day.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertNull(optionsMenuCell("白天"));
		key(reader, KeyEvent.KEYCODE_MENU);
		assertNotNull(optionsMenuCell("白天"));
	}

	/** Laying out every page of this text takes minutes here: each Latin word is measured in the buffer of the whole text. */
	@Test(timeout = 30000)
	public void bigTextGivesPageNumbersWithoutLayingOutTheBook() throws Exception {
		final Reader reader = ReaderSettingsTest.reader();
		final File file = new File(reader.getFilesDir(), "big.txt");
		final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		// The line mixes Chinese with Latin words, which is what makes laying out every page slow.
		final String line = "林晓是在一个下雨的早晨收到那封信的。信封上写着Lin Xiao，只有海边小镇的邮戳。\n";
		// Writes just enough lines for 11 MiB, counting each line's UTF-8 bytes; every 500th line
		// is instead a chapter heading, so i = 0 gives 第1章 and i = 500 gives 第2章. Headings are
		// shorter than the line, so the file ends a little under 11 MiB, which the check for more
		// than 10 MiB allows.
		for (int i = 0; i < 11 * 1024 * 1024 / line.getBytes("UTF-8").length + 1; ++i) {
			out.write(i % 500 == 0 ? "第" + (i / 500 + 1) + "章 海边\n" : line);
		}
		out.close();
		assertTrue(file.length() > 10 * 1024 * 1024);
		app().openFile(ZLFile.createFileByPath(file.getPath()));
		idle();
		final ZLTextView view = app().BookTextView;
		// Must finish within the test's timeout, so the page count cannot depend on laying out
		// every page.
		final int pages = view.computePageNumber();
		assertTrue(String.valueOf(pages), pages > 1000);

		// the progress slider: the menu opens on the page in the middle of the book
		view.gotoPage(pages / 2);
		assertEquals(pages / 2, view.computeCurrentPage());
		tap(reader, 0.5f);
		final SeekBar slider = (SeekBar) PopuMenu.getInstance().getBasePopuMenu().getContentView().findViewById(R.id.progress);
		// The slider is zero-based: with 2000 pages, max is 1999, and page 1000 shows as progress
		// 999.
		assertEquals(pages - 1, slider.getMax());
		assertEquals(pages / 2 - 1, slider.getProgress());
		// The menu key closes the slider menu before the bookmark dialog is opened.
		key(reader, KeyEvent.KEYCODE_MENU);

		// a bookmark names the page it is on; the early pages stay exact
		app().doAction("fun_00");
		// Item 1 of the dialog that fun_00 opens saves a bookmark whose text ends with a tab and
		// the page number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Bookmark.bookmarks().get(0).getText().endsWith("\t" + pages / 2));
		// Near the start, one page forward from page 3 must count as exactly page 4, and the last
		// page must count as the total.
		view.gotoPage(3);
		view.onScrollingFinished(ZLTextView.PAGE_NEXT);
		assertEquals(4, view.computeCurrentPage());
		view.gotoPage(pages);
		assertEquals(pages, view.computeCurrentPage());
	}
}
