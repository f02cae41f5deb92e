package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.app;
import static com.miverel.reader.android.fbreader.ReaderTest.idle;
import static com.miverel.reader.android.fbreader.ReaderTest.key;
import static com.miverel.reader.android.fbreader.ReaderTest.open;
import static com.miverel.reader.android.fbreader.ReaderTest.pageText;
import static com.miverel.reader.android.fbreader.ReaderTest.start;
import static com.miverel.reader.android.fbreader.ReaderTest.tap;
import static com.miverel.reader.android.fbreader.ReaderTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.singlebook.tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderNavigationTest {
	@Before
	public void freshStatics() throws Exception {
		ReaderTest.reset();
	}

	@Test
	public void trackballScrollsOneLine() {
		final Reader reader = open();
		final String first = pageText(app().BookTextView);
		reader.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1, 0));
		idle();
		assertTrue(pageText(app().BookTextView).startsWith(first.substring(first.indexOf('\n') + 1, first.indexOf('\n') + 10)));
		reader.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -1, 0));
		idle();
		assertEquals(first, pageText(app().BookTextView));
	}

	@Test
	public void searchShowsHitsAndControls() {
		final Reader reader = open();
		app().doAction("fun_13");
		reader.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "周伯"));
		idle();
		assertTrue(reader.isTextSearchControls);
		final ZLTextFixedPosition hit = start();
		assertTrue(pageText(app().BookTextView).contains("周伯"));
		assertTrue(hit.compareTo(new ZLTextFixedPosition(0, 0, 0)) > 0);
		app().doAction("findNext");
		app().doAction("findStart");
		assertEquals(0, start().compareTo(new ZLTextFixedPosition(0, 0, 0)));
		assertFalse(reader.isTextSearchControls);
		reader.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "周伯"));
		key(reader, KeyEvent.KEYCODE_BACK);
		assertFalse(reader.isTextSearchControls);
		assertFalse(app().BookTextView.canFindNext());
		assertFalse(reader.isFinishing());
	}

	@Test
	public void lastPageOpensEndPage() {
		final Reader reader = open();
		app().EndPay();
		try {
			app().BookTextView.gotoPage(app().BookTextView.computePageNumber());
			tap(reader, 0.9f);
			assertTrue(reader.isShowBookEndControlPanel);
			assertTrue(PopuSingleEndPage.getInstance().getPopuEndPage().isShowing());
		} finally {
			for (tools.TocPayInfo info : tools.getInstance(reader).tocpayinfo) {
				info.pay.setValue(0);
			}
		}
	}

	@Test
	public void bookmarkGoesIntoSlot() {
		open();
		app().doAction("fun_00");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final Bookmark bookmark = Bookmark.bookmarks().get(0);
		assertTrue(bookmark.getText(), bookmark.getText().startsWith("1.第"));
		app().doAction("fun_00");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getItems()[1].toString().startsWith("2.第"));
		// a second slot, then the first one replaced twice: each slot holds one bookmark
		shadowOf(dialog).clickOnItem(2);
		for (int i = 0; i < 2; ++i) {
			app().doAction("fun_00");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(2, Bookmark.bookmarks().size());
	}

	@Test
	public void selectionNoteLifecycle() {
		final Reader reader = open();
		final View widget = reader.findViewById(R.id.main_view);
		reader.findViewById(R.id.showbuttom).performClick();
		idle();
		assertTrue(app().SelectionEnabledOption.getValue());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll3).getVisibility());

		app().BookTextView.getStartCursor();
		final ZLTextElementArea from = app().BookTextView.myCurrentPage.TextElementMap.get(12);
		final ZLTextElementArea to = app().BookTextView.myCurrentPage.TextElementMap.get(16);
		touch(widget, MotionEvent.ACTION_DOWN, from);
		touch(widget, MotionEvent.ACTION_MOVE, to);
		touch(widget, MotionEvent.ACTION_UP, to);
		idle();
		final PopuSelectionMenu menu = PopuSelectionMenu.getInstance();
		assertTrue(menu.getSelectionMenu().isShowing());
		menu.save.performClick();
		idle();
		final long bookId = app().Model.Book.getId();
		assertEquals(1, BookSelectTxt.bookSelectTxts(bookId).size());

		touch(widget, MotionEvent.ACTION_DOWN, from);
		touch(widget, MotionEvent.ACTION_UP, from);
		idle();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.ll4).getVisibility());
		reader.findViewById(R.id.button5).performClick();
		assertEquals(0, BookSelectTxt.bookSelectTxts(bookId).size());

		reader.findViewById(R.id.buttonmiddle).performClick();
		idle();
		assertFalse(app().SelectionEnabledOption.getValue());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.showbuttom).getVisibility());
	}
}
