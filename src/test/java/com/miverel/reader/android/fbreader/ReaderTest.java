/*
 * Shared harness for the reader tests, plus basic tests of the running Reader. The helpers read
 * the laid-out page from the view's TextElementMap, clear the statics Robolectric keeps between
 * tests, feed taps, touches and keys through the real views or activity handlers, and run the main
 * looper after each step. The tests here cover the first page, turning and restoring the position,
 * the curl drawn at night, relayout after a font change, and the pay screen at the locked chapter.
 */
package com.miverel.reader.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupManager;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.text.view.ZLTextElement;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextParagraphCursor;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.text.view.ZLTextWord;
import com.miverel.singlebook.tools;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/** The text laid out on the current page, without spaces; paragraphs end with a line break. */
	public static String pageText(ZLTextView view) {
		final StringBuilder builder = new StringBuilder();
		// Called only for its effect, before TextElementMap is read; the cursor it returns is not
		// used.
		view.getStartCursor();
		// -1 means no paragraph seen yet, so no line break is put before the first area.
		int paragraph = -1;
		for (ZLTextElementArea area : view.myCurrentPage.TextElementMap) {
			// A line break goes in whenever consecutive areas change paragraph: areas in
			// paragraphs 0, 0, 1 give "ab\nc".
			if (paragraph != -1 && area.getParagraphIndex() != paragraph) {
				builder.append('\n');
			}
			paragraph = area.getParagraphIndex();
			final ZLTextElement element = ZLTextParagraphCursor.cursor(view.getModel(), paragraph).getElement(area.getElementIndex());
			if (element instanceof ZLTextWord) {
				final ZLTextWord word = (ZLTextWord) element;
				// Appends area.Length characters of the word starting at the area's offset within
				// it, so an area covering part of a word adds only that part.
				builder.append(word.Data, word.Offset + area.getCharIndex(), area.Length);
			} else {
				// Any area that is not a word adds a single space.
				builder.append(' ');
			}
		}
		return builder.toString();
	}

	@Before
	public void freshStatics() throws Exception {
		reset();
	}

	/** Robolectric keeps static fields between tests; the app, the book info, the popups and the menu start anew. */
	static void reset() throws Exception {
		// Each field is set to null; a renamed field makes getDeclaredField throw and fails every
		// test in setup.
		setStatic(ZLApplication.class, "ourInstance");
		setStatic(tools.class, "instance");
		setStatic(PopupManager.class, "pm");
		Reader.menuall = null;
	}

	private static void setStatic(Class<?> cls, String name) throws Exception {
		final Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	static void idle() {
		// Runs the main looper's tasks due within the next two seconds of simulated time, so
		// delayed posts up to two seconds run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static ReaderApp app() {
		// Fails with ClassCastException if the current application is not a ReaderApp.
		return (ReaderApp) ZLApplication.Instance();
	}

	static ZLTextFixedPosition start() {
		return new ZLTextFixedPosition(app().BookTextView.getStartCursor());
	}

	static void tap(Reader reader, float xPart) {
		final View widget = reader.findViewById(R.id.main_view);
		// xPart is a fraction of the width at half height: 0.9 taps the right side, which the
		// tests use to turn forward, and 0.5 the centre.
		final float x = widget.getWidth() * xPart, y = widget.getHeight() / 2;
		final long t = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down in event time, well under the long-press timeout, so
		// it counts as a tap.
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void key(Reader reader, int code) {
		// Calls the activity's key handlers directly instead of dispatching through the window,
		// then runs the looper.
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	static void touch(View view, int action, float x, float y) {
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Touches the middle of a text element. */
	static void touch(View widget, int action, ZLTextElementArea area) {
		// Integer averages of the area's bounds give its centre.
		touch(widget, action, (area.XStart + area.XEnd) / 2, (area.YStart + area.YEnd) / 2);
	}

	/** The reader's page as it is drawn. */
	static Bitmap screen(Reader reader) {
		final View widget = reader.findViewById(R.id.main_view);
		// Needs the native graphics mode set on the class for widget.draw to produce real pixels.
		final Bitmap bitmap = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Opens the 更多 panel and gives its window. */
	static PopupWindow more() throws Exception {
		app().doAction("more");
		// popuMenu is private in MoreFunMenu, so the singleton's window is read by reflection.
		final Field f = MoreFunMenu.class.getDeclaredField("popuMenu");
		f.setAccessible(true);
		return (PopupWindow) f.get(MoreFunMenu.getInstance());
	}

	static Reader open() {
		// setup() takes the activity through create, start, resume and visible before the looper
		// is run.
		final Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
		idle();
		return reader;
	}

	@Test
	public void showsTurnsAndRestores() {
		final ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class).setup();
		idle();
		final Reader reader = controller.get();
		final String first = pageText(app().BookTextView);
		assertTrue(first, first.startsWith("第一章海边的来信\n林晓是在一个下雨的早晨收到那封信的。"));

		// A tap on the right side turns forward, so the new start lies after the book's origin.
		tap(reader, 0.9f);
		final ZLTextFixedPosition second = start();
		assertTrue(second.compareTo(new ZLTextFixedPosition(0, 0, 0)) > 0);
		assertNotEquals(first, pageText(app().BookTextView));
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(first, pageText(app().BookTextView));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(0, start().compareTo(second));

		// After the first activity is destroyed, a newly opened one must show the same page again.
		controller.pause().stop().destroy();
		open();
		assertEquals(0, start().compareTo(second));
	}

	@Test
	public void curlDrawsTheFlap() {
		final Reader reader = open();
		app().doAction("fun_12_1");
		app().doAction("fun_10_11");
		final View widget = reader.findViewById(R.id.main_view);
		final int w = widget.getWidth(), h = widget.getHeight();
		// Down near the bottom-right corner and a move to mid-width with no up, so the curl is
		// still in progress when the screen is drawn.
		touch(widget, MotionEvent.ACTION_DOWN, w - 10, h - 10);
		touch(widget, MotionEvent.ACTION_MOVE, w / 2, h - h / 5);
		// at night the back of the turned corner is filled flat
		final Bitmap curl = screen(reader);
		// Counts pixels of exactly that colour; more than 1000 means a flat area was drawn, not a
		// stray edge.
		int flap = 0;
		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				if (curl.getPixel(x, y) == 0xFF080808) {
					++flap;
				}
			}
		}
		assertTrue("" + flap, flap > 1000);
	}

	@Test
	public void fontSizeChangeLaysOutAgain() {
		open();
		// A larger font fits less text, so the page's end cursor must come earlier than before.
		final ZLTextFixedPosition end = new ZLTextFixedPosition(app().BookTextView.getEndCursor());
		app().doAction("increaseFont");
		idle();
		assertTrue(new ZLTextFixedPosition(app().BookTextView.getEndCursor()).compareTo(end) < 0);
	}

	@Test
	public void lockedChapterOpensPayScreen() {
		final Reader reader = open();
		Intent pay = null;
		ZLTextFixedPosition before = null;
		// Up to 40 right taps, stopping at the first started activity; before holds the start of
		// the page where the tap was refused.
		for (int i = 0; i < 40 && pay == null; ++i) {
			before = start();
			tap(reader, 0.9f);
			pay = shadowOf(reader).getNextStartedActivity();
		}
		assertEquals("com.miverel.singlebook.fee", pay.getComponent().getClassName());
		assertEquals("第五章 新的灯火", app().getTocName(app().BookTextView.getEndCursor()));
		assertEquals(0, start().compareTo(before));
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("com.miverel.singlebook.fee", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(before));
		// a jump (the progress slider's gotoPage) is refused too
		app().BookTextView.gotoPage(app().BookTextView.computePageNumber());
		assertEquals("com.miverel.singlebook.fee", shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, start().compareTo(before));
		// No intent is left over, so each refusal started exactly one pay screen.
		assertNull(shadowOf(reader).getNextStartedActivity());
	}
}
