/*
 * Tests the chapter list, bookmark slots, bookmark tab and note tab that the reader opens through
 * action ids. run() performs an action, takes the intent the reader recorded and builds the
 * activity it names with that very intent, so each screen is the real activity with its real
 * extras. Lists are driven through their adapters and performItemClick, and context-menu choices
 * through RoboMenuItem objects whose menu info carries the row position. After each step the
 * Bookmark and BookSelectTxt stores are read back to check what was saved or deleted.
 */
package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.app;
import static com.miverel.reader.android.fbreader.ReaderTest.idle;
import static com.miverel.reader.android.fbreader.ReaderTest.key;
import static com.miverel.reader.android.fbreader.ReaderTest.open;
import static com.miverel.reader.android.fbreader.ReaderTest.pageText;
import static com.miverel.reader.android.fbreader.ReaderTest.start;
import static com.miverel.reader.android.fbreader.ReaderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTocTest {
	/** TOCActivity's context menu ids. */
	private static final int OPEN = 0, DELETE = 2, DELETE_ALL = 3;

	/**
	 * The default uncaught-exception handler is saved before each test and restored after it, so
	 * any handler set during one test does not carry into the next.
	 */
	private Thread.UncaughtExceptionHandler myHandler;

	@Before
	public void freshStatics() throws Exception {
		ReaderTest.reset();
		myHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}

	/** Runs a menu id on the reader and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T run(Reader reader, String id) {
		app().doAction(id);
		final Intent intent = shadowOf(reader).getNextStartedActivity();
		// Built with the recorded intent itself, so its extras reach the new activity; the cast to
		// T is unchecked and fails only where the result is used.
		final T activity = (T) Robolectric.buildActivity(intentClass(intent), intent).setup().get();
		idle();
		return activity;
	}

	private static Class<? extends Activity> intentClass(Intent intent) {
		try {
			// asSubclass rejects a class that is not an Activity; a missing class becomes an
			// AssertionError carrying the cause.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount();
	}

	private static void click(ListView list, int position) {
		// Builds a fresh row with no recycled view and passes the position as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static String slotTitle(ListView rows) {
		return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString();
	}

	private static MenuItem menuItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// A null target view with position and id both set to the row, which is what
				// onContextItemSelected receives from a long press on that row.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void chapterListOpensChaptersButNotLockedOnes() {
		final Reader reader = open();
		TOCActivity toc = run(reader, "fun_02_1");
		ListView chapters = list(toc, R.id.ListView01);
		assertEquals(5, count(chapters));
		assertEquals("第一章 海边的来信", ((TOCTree) chapters.getItemAtPosition(0)).getText().trim());
		assertEquals("第五章 新的灯火", ((TOCTree) chapters.getItemAtPosition(4)).getText().trim());

		// Row 2 is the third chapter; the list must close, and the page must start with its title,
		// written without the space since pageText writes no spaces between words.
		click(chapters, 2);
		assertTrue(toc.isFinishing());
		assertEquals("第三章 风暴之夜", app().getTocName());
		assertTrue(pageText(app().BookTextView), pageText(app().BookTextView).startsWith("第三章风暴之夜"));

		// the end page's chapter-list button opens the same screen
		app().GoToBookCity(1);
		toc = (TOCActivity) Robolectric.buildActivity(TOCActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		final ZLTextFixedPosition before = start();
		// Row 4 is the locked chapter, so the click must open the pay screen and leave the page
		// unchanged.
		click(list(toc, R.id.ListView01), 4);
		assertEquals("com.miverel.singlebook.fee", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(before));
	}

	@Test
	public void chapterListClosesWhileBookIsLoading() {
		final Reader reader = open();
		// With setReadsikp(1000) in effect, the chapter list must close at once and show the
		// loading toast.
		app().Model.Book.setReadsikp(1000);
		final TOCActivity toc = run(reader, "fun_02_1");
		assertTrue(toc.isFinishing());
		assertEquals("正在加载，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookmarkIsListedGoneToAndDeleted() {
		final Reader reader = open();
		// Turns one page first so the bookmark's position differs from home.
		tap(reader, 0.9f);
		final ZLTextFixedPosition page = start();
		final Activity add = run(reader, "fun_18_01");
		assertTrue(add.isFinishing());
		// Item 0 of the dialog puts the bookmark in the first slot.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, Bookmark.bookmarks().size());

		// the five slots: the first one holds it and brings the reader back there
		app().BookTextView.gotoHome();
		Activity slots = run(reader, "fun_02_0");
		ListView rows = list(slots, R.id.listviewx);
		assertNotEquals("1.空", slotTitle(rows));
		click(rows, 0);
		assertTrue(slots.isFinishing());
		assertEquals(0, start().compareTo(page));

		// the bookmarks tab lists it after the "new" row; "new" adds one more, a second time it is refused
		TOCActivity toc = run(reader, "fun_02_1");
		toc.findViewById(R.id.mark).performClick();
		ListView marks = list(toc, R.id.this_book);
		// Row 0 is the "new" row and row 1 the slot bookmark, whose text starts with its slot
		// prefix "0.".
		assertEquals(2, count(marks));
		assertTrue(((Bookmark) marks.getItemAtPosition(1)).getText().startsWith("0."));
		// The first click on "new" adds a bookmark at the current page; a second click at the same
		// page is refused, leaving three rows and two stored bookmarks.
		click(marks, 0);
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		click(marks, 0);
		assertEquals("书签添加失败", ShadowToast.getTextOfLatestToast());
		assertEquals(3, count(marks));
		assertEquals(2, Bookmark.bookmarks().size());

		app().BookTextView.gotoHome();
		toc.onContextItemSelected(menuItem(OPEN, 1));
		assertEquals(0, start().compareTo(page));
		// Row 1 now holds the bookmark just added; deleting it must leave only the slot bookmark.
		toc.onContextItemSelected(menuItem(DELETE, 1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, count(marks));
		final List<Bookmark> left = Bookmark.bookmarks();
		assertEquals(1, left.size());
		assertTrue(left.get(0).getText().startsWith("0."));
		// After delete-all and onPause, the store must be empty and only the "new" row may remain.
		toc.onContextItemSelected(menuItem(DELETE_ALL, 1));
		toc.onPause();
		assertEquals(0, Bookmark.bookmarks().size());
		assertEquals(1, count(marks));

		// With its bookmark deleted, the first slot shows as empty again.
		slots = run(reader, "fun_02_0");
		assertEquals("1.空", slotTitle(list(slots, R.id.listviewx)));
	}

	@Test
	public void tabsShowTheirOwnRowsAndEmptyPanel() {
		final Reader reader = open();
		final TOCActivity toc = run(reader, "fun_02_1");
		final android.view.View empty = toc.findViewById(R.id.linearLayout_nocontent);
		// With no bookmarks the bookmark tab shows the empty panel, and the chapter tab hides it.
		toc.findViewById(R.id.mark).performClick();
		assertEquals(android.view.View.VISIBLE, empty.getVisibility());
		toc.findViewById(R.id.toc).performClick();
		assertEquals(android.view.View.GONE, empty.getVisibility());

		// a drag on the list right after a delete finds it told of the change
		toc.findViewById(R.id.mark).performClick();
		final ListView marks = list(toc, R.id.this_book);
		// Clicking "new" adds one bookmark, giving two rows on screen before the delete.
		click(marks, 0);
		assertEquals(2, marks.getChildCount());
		toc.onContextItemSelected(menuItem(DELETE, 1));
		// A drag right after the delete must find the adapter already told of the change, showing
		// one row.
		ReaderTest.touch(marks, MotionEvent.ACTION_DOWN, 50, 10);
		ReaderTest.touch(marks, MotionEvent.ACTION_MOVE, 50, 90);
		ReaderTest.touch(marks, MotionEvent.ACTION_UP, 50, 90);
		idle();
		assertEquals(1, marks.getChildCount());
	}

	@Test
	public void slotTapGoesToThatSlotsBookmarkOnly() {
		final Reader reader = open();
		final ZLTextFixedPosition home = start();
		tap(reader, 0.9f);
		// Two bookmarks with the same text but different slot prefixes and positions; tapping slot
		// 0 must go to the first one's position, home, and not match on text.
		new Bookmark(app().Model.Book, "0.同一段\t1", app().Model.BookTextModel.getId(), home).save();
		new Bookmark(app().Model.Book, "1.同一段\t1", app().Model.BookTextModel.getId(), start()).save();
		final Activity slots = run(reader, "fun_02_0");
		click(list(slots, R.id.listviewx), 0);
		assertEquals(0, start().compareTo(home));
	}

	@Test
	public void bookmarkOfAPageStartingWithSevenTakesNoSlot() throws Exception {
		final Reader reader = open();
		final File file = new File(reader.getFilesDir(), "seven.txt");
		// The book's first line begins with the digit 7, so a bookmark made from it also begins
		// with 7.
		Files.write(file.toPath(), "7月的海边很安静。\n林晓收到了信。\n".getBytes("UTF-8"));
		app().openFile(ZLFile.createFileByPath(file.getPath()));
		idle();
		final TOCActivity toc = run(reader, "fun_02_1");
		toc.findViewById(R.id.mark).performClick();
		click(list(toc, R.id.this_book), 0);
		assertTrue(Bookmark.bookmarks().get(0).getText().startsWith("7"));

		// That bookmark must take no slot: slot 1 still shows as empty, and so does slot 5 in the
		// add dialog.
		assertEquals("1.空", slotTitle(list(run(reader, "fun_02_0"), R.id.listviewx)));
		run(reader, "fun_18_01");
		assertEquals("5.空", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(4));
	}

	@Test
	public void noteInTabAndNotesBook() {
		final Reader reader = open();
		final long bookId = app().Model.Book.getId();
		final ZLTextFixedPosition home = start();
		final BookSelectTxt note = new BookSelectTxt(bookId, "林晓是在一个下雨的早晨", 0, home, home, home, "无", "", "");
		note.save();
		// Turns a page so going to the note can be seen as a move back home.
		tap(reader, 0.9f);

		TOCActivity toc = run(reader, "fun_02_1");
		toc.findViewById(R.id.postil).performClick();
		ListView notes = list(toc, R.id.this_book_postil);
		assertEquals(1, count(notes));
		assertEquals("林晓是在一个下雨的早晨", ((BookSelectTxt) notes.getItemAtPosition(0)).getText());
		// Clicking the note closes the list and goes to the note's position.
		click(notes, 0);
		assertTrue(toc.isFinishing());
		assertEquals(0, start().compareTo(home));

		tap(reader, 0.9f);
		final ZLTextFixedPosition page = start();
		// Opens the notes book, whose text must list the note with its markers.
		app().openFileSelectTools();
		idle();
		assertEquals("iydbiji.txt", app().Model.Book.File.getName(false));
		assertTrue(pageText(app().BookTextView), pageText(app().BookTextView).contains("☆林晓是在一个下雨的早晨[今天]"));
		// the first back closes the help hint shown at start
		key(reader, KeyEvent.KEYCODE_BACK);
		key(reader, KeyEvent.KEYCODE_BACK);
		assertEquals(bookId, app().Model.Book.getId());
		assertEquals(0, start().compareTo(page));
		assertEquals("", app().prebook.getValue());

		toc = run(reader, "fun_02_1");
		toc.findViewById(R.id.postil).performClick();
		// Deleting row 0 of the note tab empties both the list and the store and starts no
		// activity.
		toc.onContextItemSelected(menuItem(DELETE, 0));
		assertEquals(0, count(list(toc, R.id.this_book_postil)));
		assertEquals(0, BookSelectTxt.bookSelectTxts(bookId).size());
		assertNull(shadowOf(reader).getNextStartedActivity());
	}
}
