/*
 * Base for a screen view that paints pages into a ZLPaintContext and handles page turns and
 * touches. The context is set from outside and stays null until setContext is called, so drawing
 * code must not rely on it before then.
 */
package com.miverel.reader.zlibrary.core.view;

import com.miverel.reader.zlibrary.core.application.ZLApplication;

public abstract class ZLView {
	/**
	 * Page selectors for paint, canScroll and onScrollingFinished: the page before, the page shown
	 * and the page after.
	 */
	public static final int PAGE_PREVIOUS = -1;
	public static final int PAGE_CURRENT = 0;
	public static final int PAGE_NEXT = 1;

	public final ZLApplication Application;
	private ZLPaintContext myContext;

	protected ZLView(ZLApplication application) {
		Application = application;
	}

	public ZLPaintContext getContext() {
		return myContext;
	}

	public void setContext(ZLPaintContext context) {
		myContext = context;
	}

	/** Draws the given page (PAGE_PREVIOUS, PAGE_CURRENT or PAGE_NEXT) into the context. */
	public abstract void paint(int page);

	/** Whether the neighbouring page exists. */
	public abstract boolean canScroll(int page);

	/** Makes the neighbouring page the current one, after a page turn. */
	public abstract void onScrollingFinished(int page);

	/** Touch callbacks in view coordinates; true when the view consumed the event. */
	public boolean onStylusPress(int x, int y) {
		// The default handlers consume nothing; subclasses return true for the events they handle.
		return false;
	}

	public boolean onStylusMove(int x, int y) {
		return false;
	}

	public boolean onStylusRelease(int x, int y) {
		return false;
	}
}
