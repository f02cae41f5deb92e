/*
 * Drives ZLAndroidWidget under Robolectric with touch events and auto-scrolling. It uses a
 * three-page view that counts its paints and an application whose menu action counts its runs.
 * Pages accepts a turn only while Page plus the step stays between 0 and 2, so a refused turn
 * leaves Page unchanged. setUp installs the view in the application and lays the widget out at 600
 * by 900, which fixes the sizes that touch coordinates are measured against.
 */
package com.miverel.reader.zlibrary.ui.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.view.ZLView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZLAndroidWidgetTest {
	static class Pages extends ZLView {
		/**
		 * Page starts at 1, the middle of pages 0 to 2.
		 */
		int Page = 1, Painted;

		Pages(ZLApplication app) {
			super(app);
		}

		public void paint(int page) {
			++Painted;
		}

		public boolean canScroll(int page) {
			return Page + page >= 0 && Page + page <= 2;
		}

		public void onScrollingFinished(int page) {
			Page += page;
		}
	}

	static class App extends ZLApplication {
		int Menus;

		App() {
			addAction("menu", new ZLAction() {
				protected void run() {
					++Menus;
				}
			});
		}

		void show(ZLView view) {
			setView(view);
		}
	}

	private App myApp;
	private Pages myView;
	private ZLAndroidWidget myWidget;

	@Before
	public void setUp() {
		myApp = new App();
		myView = new Pages(myApp);
		myApp.show(myView);
		myWidget = new ZLAndroidWidget(RuntimeEnvironment.getApplication(), null);
		myWidget.layout(0, 0, 600, 900);
	}

	private void touch(int action, int x) {
		// Every event is at y 450, half the 900 px height, so only x decides what a touch does.
		myWidget.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 450, 0));
	}

	private void tap(int x) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_UP, x);
	}

	@Test
	public void tapsAndDragTurnPagesAtOnceWithoutAnimation() {
		ScrollingPreferences.Instance().AnimateOption.setValue(false);
		assertEquals(600, myView.getContext().getWidth());
		// x 550 lies in the right part of the 600 px width and turns forward. x 50 lies in the
		// left part and turns back.
		tap(550);
		assertEquals(2, myView.Page);
		tap(550);
		assertEquals("no page after the last", 2, myView.Page);
		tap(50);
		assertEquals(1, myView.Page);
		// A tap at the centre runs the menu action instead of turning a page.
		tap(300);
		assertEquals(1, myApp.Menus);
		assertEquals(1, myView.Page);
		// Dragging left from 500 to 100 turns forward once.
		touch(MotionEvent.ACTION_DOWN, 500);
		touch(MotionEvent.ACTION_MOVE, 300);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertEquals(2, myView.Page);
	}

	@Test
	public void animatedSlideFinishesOnTheLooper() {
		ScrollingPreferences.Instance().AnimateOption.setValue(true);
		ScrollingPreferences.Instance().HorizontalOption.setValue(true);
		myWidget.openTurnPageOption.setValue(false);
		// This turn goes from page 1 back to page 0. After 60 ms it has not finished, so Page is
		// still 1.
		myWidget.startAutoScrolling(ZLView.PAGE_PREVIOUS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertEquals(1, myView.Page);
		myWidget.draw(new Canvas(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)));
		assertEquals("current and previous page drawn", 2, myView.Painted);
		// Idling for a second lets the animation finish and call onScrollingFinished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, myView.Page);
		// On page 0, canScroll refuses the previous page, so Page stays 0.
		myWidget.startAutoScrolling(ZLView.PAGE_PREVIOUS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, myView.Page);
	}
}
