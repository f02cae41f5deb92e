/*
 * Shows the application's current view as a page and turns its pages. Each page is painted once
 * into an off-screen bitmap, one for the current page and one for a neighbour. onDraw composes
 * them plainly, shifted side by side while sliding, or through TurnPagePoints for a curl. Drags
 * and taps lead to startAutoScrolling, which steps a short animation on the main-thread handler
 * and ends in finishScrolling; that tells the view which page it moved to and drops both caches.
 */
package com.miverel.reader.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.fbreader.fbreader.showUnderlineAction;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.view.ZLView;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.text.view.ZLTextWordCursor;
import com.miverel.reader.zlibrary.ui.android.util.ZLAndroidColorUtil;
import com.miverel.sunshinereader.logo.StaticData;

/** The page surface: draws the current view and turns its pages by tap, drag or call, with curl or slide animation. */
public class ZLAndroidWidget extends View {
	/**
	 * An animated turn runs FRAMES steps FRAME_DELAY ms apart, so about 200 ms in all.
	 */
	private static final int FRAMES = 10;
	private static final int FRAME_DELAY = 20;

	/** Page-curl animation on/off. */
	public final ZLBooleanOption openTurnPageOption =
		new ZLBooleanOption("Options", "OpenTurnPage", ScrollingPreferences.Instance().page_turner_which.getValue() == 1);
	/** Set false to have the curl geometry made again for the current size. */
	public boolean isinit;
	/** Start point of a curl that is not started by a finger. */
	public float dX, dY;

	private ZLAndroidPaintContext myContext;
	private ZLView myCachedView;
	private Bitmap myMainBitmap;
	private Bitmap mySecondaryBitmap;
	/**
	 * myMainValid says the main bitmap holds the current page; mySecondaryPage names the page held
	 * in the secondary bitmap, with PAGE_CURRENT meaning none.
	 */
	private boolean myMainValid;
	private int mySecondaryPage = ZLView.PAGE_CURRENT;

	/**
	 * myScrollPage is the page being turned to, PAGE_CURRENT when idle. myShift is how far a slide
	 * has moved, in pixels. myFlip caches the curl's flipped image for one turn.
	 */
	private int myScrollPage = ZLView.PAGE_CURRENT;
	private boolean myCurl;
	private float myShift;
	private TurnPagePoints myTurn;
	private Bitmap myFlip;

	private final Handler myHandler = new Handler(Looper.getMainLooper());
	private boolean myAnimating;
	private int myFrame;
	private final float[] myFrom = new float[2];
	private final float[] myTo = new float[2];

	private final Paint myInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int myPressX, myPressY;
	private boolean myGestureToView;
	private boolean myDragged;
	private int myDragPage = ZLView.PAGE_CURRENT;

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
	}

	/**
	 * Called before every use, so a change of current view drops the page caches and the view
	 * always paints into this widget's context.
	 */
	private ZLView getView() {
		final ZLApplication application = ZLApplication.Instance();
		final ZLView view = application == null ? null : application.getCurrentView();
		if (view != myCachedView) {
			myCachedView = view;
			dropCaches();
		}
		if (view != null && myContext != null && view.getContext() != myContext) {
			view.setContext(myContext);
		}
		return view;
	}

	private void dropCaches() {
		myMainValid = false;
		mySecondaryPage = ZLView.PAGE_CURRENT;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		myContext = new ZLAndroidPaintContext(w, h);
		isinit = false;
		dropCaches();
		getView();
	}

	public void repaint() {
		dropCaches();
		invalidate();
	}

	private boolean animated() {
		return ScrollingPreferences.Instance().AnimateOption.getValue();
	}

	private boolean horizontal() {
		return ScrollingPreferences.Instance().HorizontalOption.getValue();
	}

	private Bitmap getPageBitmap(ZLView view, int page) {
		final boolean main = page == ZLView.PAGE_CURRENT;
		Bitmap bitmap = main ? myMainBitmap : mySecondaryBitmap;
		// A bitmap of the wrong size is replaced and marked empty, so it is repainted below.
		if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			if (main) {
				myMainBitmap = bitmap;
				myMainValid = false;
			} else {
				mySecondaryBitmap = bitmap;
				mySecondaryPage = ZLView.PAGE_CURRENT;
			}
		}
		if (main ? !myMainValid : mySecondaryPage != page) {
			// The view paints through myContext, so that context's canvas points at the bitmap
			// only while paint runs.
			myContext.setCanvas(new Canvas(bitmap));
			view.paint(page);
			myContext.setCanvas(null);
			if (main) {
				// Rules are baked into the current page only, so a neighbour page shows none while
				// a turn is under way.
				paintRules(new Canvas(bitmap), view);
				myMainValid = true;
			} else {
				mySecondaryPage = page;
			}
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ZLView view = getView();
		if (view == null || myContext == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		final Bitmap main = getPageBitmap(view, ZLView.PAGE_CURRENT);
		if (myScrollPage == ZLView.PAGE_CURRENT) {
			canvas.drawBitmap(main, 0, 0, null);
			paintInfo(canvas, view);
			return;
		}
		final Bitmap second = getPageBitmap(view, myScrollPage);
		if (myCurl) {
			Bitmap flipBitmap = main;
			// Only a director 0 curl in portrait uses a flipped image. It is made once per turn,
			// from the previous page when going back and from the current page otherwise.
			if (myTurn.director == 0 && getWidth() <= getHeight()) {
				if (myFlip == null) {
					myFlip = myTurn.creatflipImage(myTurn.backward ? second : main, 0);
				}
				flipBitmap = myFlip;
			}
			myTurn.paintTurnPage(canvas, main, flipBitmap, second);
			return;
		}
		final boolean next = myScrollPage == ZLView.PAGE_NEXT;
		final float size = horizontal() ? getWidth() : getHeight();
		// Pages slide as a pair, one page size apart. E.g. turning next on a 1080-wide page with
		// shift 300 draws the current page at -300 and the next at 780; going back it draws the
		// current page at 300 and the previous at -780.
		final float mainShift = next ? -myShift : myShift;
		final float secondShift = next ? size - myShift : myShift - size;
		if (horizontal()) {
			canvas.drawBitmap(main, mainShift, 0, null);
			canvas.drawBitmap(second, secondShift, 0, null);
		} else {
			canvas.drawBitmap(main, 0, mainShift, null);
			canvas.drawBitmap(second, 0, secondShift, null);
		}
	}

	private static ReaderApp reader(ZLView view) {
		return view instanceof ZLTextView && view.Application instanceof ReaderApp
			&& ((ReaderApp) view.Application).Model != null ? (ReaderApp) view.Application : null;
	}

	/** Ruled lines under the text lines of the current page, in the style of UnderlineTypeOption (0..3). */
	private void paintRules(Canvas canvas, ZLView view) {
		final ReaderApp reader = reader(view);
		if (reader == null || !reader.showUnderlineOption.getValue()) {
			return;
		}
		final ZLTextView text = (ZLTextView) view;
		final int type = showUnderlineAction.UnderlineTypeOption.getValue();
		final float unit = ReaderApp.dip2px(1);
		final Paint paint = myInfoPaint;
		// Masking keeps the text colour but sets alpha to 0x80, so the rules are about half
		// opaque.
		paint.setColor(ZLAndroidColorUtil.rgb(text.getTextColor()) & 0x80FFFFFF);
		paint.setStrokeWidth(unit);
		// Type 1 is dashed, 2 dotted and 3 double; any other type is solid.
		paint.setPathEffect(type == 1 ? new DashPathEffect(new float[] { 6 * unit, 3 * unit }, 0)
			: type == 2 ? new DashPathEffect(new float[] { unit, 2 * unit }, 0) : null);
		final float left = text.getLeftMargin(), right = getWidth() - text.getRightMargin();
		int last = Integer.MIN_VALUE;
		// One rule per run of equal YEnd values, so elements on one text line share a rule; only
		// consecutive equal values are merged.
		for (ZLTextElementArea area : text.myCurrentPage.TextElementMap) {
			if (area.YEnd != last) {
				last = area.YEnd;
				final float y = last + 2 * unit;
				canvas.drawLine(left, y, right, y, paint);
				if (type == 3) {
					canvas.drawLine(left, y + 2 * unit, right, y + 2 * unit, paint);
				}
			}
		}
		paint.setPathEffect(null);
	}

	/** The book title in the top margin and, with the footer on, chapter, memory use (FooterShowMemoryOption) and progress in a footer FooterHeightOption dp high. */
	private void paintInfo(Canvas canvas, ZLView view) {
		final ReaderApp reader = reader(view);
		if (reader == null) {
			return;
		}
		final ZLTextView text = (ZLTextView) view;
		final Paint paint = myInfoPaint;
		paint.setColor(ZLAndroidColorUtil.rgb(text.getTextColor()) & 0xB0FFFFFF);
		final float left = text.getLeftMargin(), right = getWidth() - text.getRightMargin();
		final String title = reader.Model.Book.getTitle();
		if (reader.showBookTitle.getValue() && title != null) {
			paint.setTextSize(ReaderApp.dip2px(10));
			canvas.drawText(title, left, ReaderApp.dip2px(12), paint);
		}
		final int footer = reader.showFooterOption.getValue() ? reader.FooterHeightOption.getValue() : 0;
		if (footer > 0) {
			// Footer text is 5/6 of the footer height, and its baseline sits a quarter of that
			// height above the bottom edge; e.g. a 24 dp footer gives 20 dp text, 6 dp up.
			paint.setTextSize(ReaderApp.dip2px(footer * 5 / 6f));
			final float y = getHeight() - ReaderApp.dip2px(footer / 4f);
			final String toc = reader.getTocName();
			if (toc != null) {
				canvas.drawText(toc, left, y, paint);
			}
			final ZLTextWordCursor start = text.getStartCursor();
			final int paragraphs = text.getModel().getParagraphsNumber();
			// Progress counts by the start paragraph, e.g. paragraph 50 of 200 shows 25.0%. A null
			// cursor or an empty model shows 0.0%.
			String progress = String.format("%.1f%%", start.isNull() || paragraphs == 0 ? 0f : 100f * start.getParagraphIndex() / paragraphs);
			if (StaticData.FooterShowMemoryOption.getValue()) {
				progress = StaticData.getMemory() + "  " + progress;
			}
			canvas.drawText(progress, right - paint.measureText(progress), y, paint);
		}
	}

	private void prepareCurl() {
		// Curl geometry is rebuilt when it is missing, when isinit is false, or when it was made
		// for another size; otherwise it is only reset.
		if (myTurn == null || !isinit || myTurn.getWidth() != getWidth() || myTurn.getHeight() != getHeight()) {
			myTurn = TurnPagePoints.getInstance(getWidth(), getHeight());
			isinit = true;
		}
		myTurn.touch_up();
		myTurn.setPicNull();
		myFlip = null;
	}

	/** Shows the neighbouring page moved by shift pixels, without finishing the turn. */
	public void scrollToPage(int viewPage, int shift) {
		final ZLView view = getView();
		if (view == null || myAnimating || (viewPage != ZLView.PAGE_CURRENT && !view.canScroll(viewPage))) {
			return;
		}
		myScrollPage = viewPage;
		myCurl = false;
		myShift = shift;
		invalidate();
	}

	/** Turns to viewPage, animated when animation is on, from dX/dY for a curl. */
	public void startAutoScrolling(int viewPage) {
		if (myAnimating) {
			// A running animation is completed at once, so the new turn starts from a settled
			// page.
			myHandler.removeCallbacks(myStep);
			finishScrolling();
		}
		final ZLView view = getView();
		if (view == null || viewPage == ZLView.PAGE_CURRENT || !view.canScroll(viewPage)) {
			myScrollPage = ZLView.PAGE_CURRENT;
			invalidate();
			return;
		}
		// continued means this page was already being dragged to, so the animation carries on from
		// the present shift or curl point instead of restarting.
		final boolean continued = myScrollPage == viewPage;
		myScrollPage = viewPage;
		if (!animated() || getWidth() <= 0 || getHeight() <= 0) {
			finishScrolling();
			return;
		}
		final int w = getWidth(), h = getHeight();
		final boolean backward = viewPage == ZLView.PAGE_PREVIOUS;
		if (openTurnPageOption.getValue()) {
			if (!continued || !myCurl) {
				float x = dX;
				// A start point on the wrong half for the direction is replaced; e.g. turning back
				// on a 1080-wide page from x 900 starts at 270 instead.
				if (backward != (x < w / 2)) {
					x = backward ? w / 4 : w * 3 / 4;
				}
				prepareCurl();
				myTurn.touch_start(x, dY, false);
				myCurl = true;
			}
			myFrom[0] = myTurn.mX;
			myFrom[1] = myTurn.mY;
			// x ends at w when TurnPagePoints reports backward, otherwise at 2w when going back or
			// -w when going forward. y ends at the bottom for director 0 or 2 and at the top
			// otherwise.
			myTo[0] = myTurn.backward ? w : (backward ? 2 * w : -w);
			myTo[1] = myTurn.director == 0 || myTurn.director == 2 ? h : 0;
		} else {
			if (!continued || myCurl) {
				myShift = 0;
			}
			myCurl = false;
			myFrom[0] = myShift;
			myTo[0] = horizontal() ? w : h;
		}
		myFrame = 0;
		myAnimating = true;
		myHandler.postDelayed(myStep, FRAME_DELAY);
	}

	private final Runnable myStep = new Runnable() {
		public void run() {
			if (!myAnimating) {
				return;
			}
			// Linear interpolation: frame 5 of 10 puts the point halfway from myFrom to myTo.
			final float t = (float) ++myFrame / FRAMES;
			final float x = myFrom[0] + (myTo[0] - myFrom[0]) * t;
			if (myCurl) {
				myTurn.touch_start(x, myFrom[1] + (myTo[1] - myFrom[1]) * t, true);
			} else {
				myShift = x;
			}
			if (myFrame >= FRAMES) {
				finishScrolling();
			} else {
				invalidate();
				myHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void finishScrolling() {
		final int page = myScrollPage;
		myAnimating = false;
		myScrollPage = ZLView.PAGE_CURRENT;
		myShift = 0;
		if (myCurl) {
			myTurn.touch_up();
			myCurl = false;
		}
		final ZLView view = getView();
		if (view != null && page != ZLView.PAGE_CURRENT) {
			view.onScrollingFinished(page);
		}
		repaint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final ZLView view = getView();
		if (view == null) {
			return true;
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				myPressX = x;
				myPressY = y;
				myDragged = false;
				myDragPage = ZLView.PAGE_CURRENT;
				myGestureToView = view.onStylusPress(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the view claims a gesture, on press or on move, it keeps all further moves.
				// A page drag starts only after the finger leaves the touch slop.
				if (view.onStylusMove(x, y) || myGestureToView) {
					myGestureToView = true;
				} else if (myDragged) {
					drag(x, y);
				} else if (!myAnimating) {
					final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
					if (Math.abs(x - myPressX) > slop || Math.abs(y - myPressY) > slop) {
						startDrag(view, x, y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// If the view took the gesture, any started drag is cancelled and the page snaps
				// back. Otherwise a drag completes its turn, and a press that never moved is a
				// tap.
				if (view.onStylusRelease(x, y) || myGestureToView) {
					if (myDragPage != ZLView.PAGE_CURRENT && !myAnimating) {
						myScrollPage = ZLView.PAGE_CURRENT;
						myCurl = false;
						invalidate();
					}
				} else if (myDragPage != ZLView.PAGE_CURRENT) {
					startAutoScrolling(myDragPage);
				} else if (!myDragged && !myAnimating) {
					onTap(x, y);
				}
				myDragPage = ZLView.PAGE_CURRENT;
				break;
		}
		return true;
	}

	/** With wholeTurnPageOption on, the left side turns forward too. */
	private void onTap(int x, int y) {
		final int w = getWidth();
		// The outer thirds turn pages and the middle opens the menu; e.g. on a 1080-wide view x
		// below 360 goes back and x above 720 goes forward.
		if (x < w / 3 || x > w * 2 / 3) {
			final ZLApplication application = ZLApplication.Instance();
			final boolean forward = x > w * 2 / 3
				|| application instanceof ReaderApp && ((ReaderApp) application).wholeTurnPageOption.getValue();
			if (openTurnPageOption.getValue()) {
				// Forward curls start from the side farther from the left edge, so a left-third
				// tap turned forward still starts at the right; e.g. x 100 gives 980.
				dX = forward ? Math.max(x, w - x) : x;
				dY = y;
			}
			startAutoScrolling(forward ? ZLView.PAGE_NEXT : ZLView.PAGE_PREVIOUS);
		} else {
			ZLApplication.Instance().doAction("menu");
		}
	}

	private void startDrag(ZLView view, int x, int y) {
		myDragged = true;
		final boolean curl = openTurnPageOption.getValue() && animated();
		final int page;
		if (curl) {
			// A curl's direction follows which half was pressed, and a slide's follows the
			// direction moved; e.g. a horizontal swipe to the left turns to the next page.
			page = myPressX < getWidth() / 2 ? ZLView.PAGE_PREVIOUS : ZLView.PAGE_NEXT;
		} else if (horizontal()) {
			page = x < myPressX ? ZLView.PAGE_NEXT : ZLView.PAGE_PREVIOUS;
		} else {
			page = y < myPressY ? ZLView.PAGE_NEXT : ZLView.PAGE_PREVIOUS;
		}
		if (!view.canScroll(page)) {
			return;
		}
		myDragPage = page;
		if (!animated()) {
			return;
		}
		myScrollPage = page;
		myCurl = curl;
		if (curl) {
			prepareCurl();
			myTurn.touch_start(myPressX, myPressY, false);
		}
		drag(x, y);
	}

	private void drag(int x, int y) {
		if (myScrollPage == ZLView.PAGE_CURRENT || myAnimating) {
			return;
		}
		if (myCurl) {
			myTurn.touch_move(x, y);
		} else {
			final int moved = horizontal() ? x - myPressX : y - myPressY;
			// The shift only grows toward the target, so dragging back past the press point clamps
			// it to 0; e.g. next with moved -250 gives 250.
			myShift = Math.max(0, myScrollPage == ZLView.PAGE_NEXT ? -moved : moved);
		}
		invalidate();
	}
}
