/*
 * The reader's page view: fixed dp margins, a sans-serif family, and colours read from the active
 * ColorProfile on every call, so a profile switch shows on the next draw. It gates navigation on
 * chapter payment: turning to the next page and jumping to a position both look up the chapter
 * with ReaderApp.getTocName and open the pay screen instead of moving when tools reports it
 * locked. In selection mode the stylus press, move and release handlers share the press point and
 * a drag flag to tell a drag-select from a tap on a stored note. After each page turn the start of
 * the new page is stored as the book's position.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.PopuSelectionMenu;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.android.fbreader.SelectionTools;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.text.view.ZLTextHyperlink;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.miverel.singlebook.tools;

public final class FBView extends ZLTextView {
	private static final ZLColor LINE_NOTE_COLOR = new ZLColor(216, 56, 48);
	private static final ZLColor ROW_NOTE_COLOR = new ZLColor(255, 228, 120);

	/**
	 * The owning application; colours, options, the model and TOC lookups all come from it.
	 */
	private final ReaderApp myReader;
	/**
	 * Where the current press started, used by onStylusMove to measure how far the stylus has
	 * travelled.
	 */
	private int myPressX, myPressY;
	/**
	 * Set once the stylus leaves the 8dp radius; it stays set until the next press.
	 */
	private boolean myDragged;

	FBView(ReaderApp reader) {
		super(reader);
		myReader = reader;
	}

	@Override
	public int getLeftMargin() {
		// Margins scale with density, e.g. 12dp at density 2 is 12*2+0.5 truncated to 24 px.
		return ReaderApp.dip2px(12);
	}

	@Override
	public int getRightMargin() {
		return ReaderApp.dip2px(12);
	}

	@Override
	public int getTopMargin() {
		return ReaderApp.dip2px(16);
	}

	@Override
	public int getBottomMargin() {
		return ReaderApp.dip2px(16);
	}

	@Override
	public String getFontFamily() {
		return "sans-serif";
	}

	@Override
	public ZLColor getBackgroundColor() {
		// Read through the option on every call, so a profile switch needs only a repaint, with no
		// state kept here.
		return myReader.getColorProfile().BackgroundOption.getValue();
	}

	@Override
	public ZLColor getTextColor() {
		return myReader.getColorProfile().RegularTextOption.getValue();
	}

	@Override
	public ZLColor getSelectedBackgroundColor() {
		return myReader.getColorProfile().SelectionBackgroundOption.getValue();
	}

	@Override
	public ZLColor getHighlightingColor() {
		return myReader.getColorProfile().HighlightingOption.getValue();
	}

	@Override
	public ZLColor getNoteColor(int type) {
		// Type 0 gets the red line colour; any other type, not just 1, gets the yellow.
		return type == 0 ? LINE_NOTE_COLOR : ROW_NOTE_COLOR;
	}

	@Override
	public boolean isSelectionEnabled() {
		return myReader.SelectionEnabledOption.getValue();
	}

	@Override
	public long getBookId() {
		// -1 stands for no open book.
		return myReader.Model != null ? myReader.Model.Book.getId() : -1;
	}

	/** Internal links jump to the paragraph they name. */
	@Override
	public void followHyperlink(ZLTextHyperlink hyperlink) {
		// The hyperlink id is taken as a paragraph index; a non-numeric id throws and is ignored,
		// leaving the page where it is.
		try {
			gotoPosition(Integer.parseInt(hyperlink.Id), 0, 0);
			myReader.repaintView();
		} catch (NumberFormatException e) {
		}
	}

	/** The next page is refused, and the pay screen opened, while the chapter at the page end is locked. */
	@Override
	public boolean canScroll(int page) {
		// The chapter is taken at the end cursor, the last word shown, because that is where the
		// next page continues.
		if (page == PAGE_NEXT && myReader.Model != null && Reader.Instance != null) {
			final String toc = myReader.getTocName(getEndCursor());
			if (tools.getInstance(Reader.Instance).isNeedPay(toc)) {
				myReader.startPayActivity(toc);
				return false;
			}
		}
		// The superclass decides whether another page exists; that check runs only once the
		// payment check has passed.
		final boolean result = super.canScroll(page);
		// Past the last page, and unless the end page is already shown, "moreContent" runs;
		// endHander sets that flag, which stops the action from repeating on every later attempt.
		if (!result && page == PAGE_NEXT && myReader.Model != null && Reader.Instance != null && !Reader.Instance.isShowBookEndControlPanel) {
			myReader.doAction("moreContent");
		}
		return result;
	}

	/** In selection mode a drag selects and offers the selection menu; a tap on a stored note opens its tools. */
	@Override
	public boolean onStylusPress(int x, int y) {
		// Each press resets the drag state and closes the note tools left open by an earlier tap.
		if (isSelectionEnabled()) {
			myPressX = x;
			myPressY = y;
			myDragged = false;
			SelectionTools.getInstance().closeSelectTools();
		}
		return super.onStylusPress(x, y);
	}

	@Override
	public boolean onStylusMove(int x, int y) {
		if (isSelectionEnabled()) {
			// Manhattan distance against 8dp: at density 2 the threshold is 16 px, so a move of 10
			// right and 7 down (17) counts as a drag.
			myDragged |= Math.abs(x - myPressX) + Math.abs(y - myPressY) > ReaderApp.dip2px(8);
			SelectionTools.getInstance().showAnim(true, x, y);
		}
		return super.onStylusMove(x, y);
	}

	@Override
	public boolean onStylusRelease(int x, int y) {
		if (isSelectionEnabled()) {
			SelectionTools.getInstance().showAnim(false, x, y);
			// A drag that selected nothing falls through to the tap path below, which clears the
			// selection.
			if (myDragged && getSelectTxt().length() > 0) {
				PopuSelectionMenu.getInstance().showSelectionMenu(true, x, y);
			} else {
				SelectionClear();
				// Hit-tests stored notes at the release point; only a hit opens the note tools,
				// but the page is repainted either way so the cleared selection disappears.
				final BookSelectTxt note = getSelectTxtAt(x, y);
				if (note != null) {
					SelectionTools.getInstance().showSelectTools(note);
				}
				myReader.repaintView();
			}
		}
		return super.onStylusRelease(x, y);
	}

	/** A jump into a locked chapter is refused, and the pay screen opened. */
	@Override
	public void gotoPosition(ZLTextPosition position) {
		// A null position, or no open book or activity, skips the check and goes straight to the
		// superclass.
		if (position != null && myReader.Model != null && Reader.Instance != null) {
			final String toc = myReader.getTocName(position);
			if (tools.getInstance(Reader.Instance).isNeedPay(toc)) {
				myReader.startPayActivity(toc);
				return;
			}
		}
		super.gotoPosition(position);
	}

	/** Marking mode 2 draws no stored notes. */
	@Override
	protected boolean areNotesShown() {
		// Any value other than 2 shows the notes.
		return Reader.ReaderPaintLintState.getValue() != 2;
	}

	@Override
	public void onScrollingFinished(int page) {
		super.onScrollingFinished(page);
		// PAGE_CURRENT is a turn that returns to the same page, so nothing has moved and no
		// position is written.
		if (myReader.Model != null && page != PAGE_CURRENT) {
			myReader.Model.Book.storePosition(getStartCursor());
		}
	}

	/**
	 * Does nothing when no widget is attached.
	 */
	public void doScrollPage(boolean forward) {
		final ZLAndroidWidget widget = ((ZLAndroidLibrary) ZLibrary.Instance()).getWidget();
		if (widget != null) {
			widget.startAutoScrolling(forward ? PAGE_NEXT : PAGE_PREVIOUS);
		}
	}

	/** x, y: where an animated curl starts. */
	public void doScrollPage(int x, int y, boolean forward) {
		final ZLAndroidWidget widget = ((ZLAndroidLibrary) ZLibrary.Instance()).getWidget();
		if (widget != null) {
			// The start point is set before startAutoScrolling so the animation begins from it.
			widget.dX = x;
			widget.dY = y;
			widget.startAutoScrolling(forward ? PAGE_NEXT : PAGE_PREVIOUS);
		}
	}
}
