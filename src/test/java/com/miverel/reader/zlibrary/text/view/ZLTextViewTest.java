/*
 * Lays out a small CJK and Latin model in a fake 100 by 100 px paint context and checks
 * ZLTextView's paging, page numbering, search and selection against line counts worked out by
 * hand. Context makes every glyph half the font size wide and the full size high, and records
 * drawn text per y coordinate. At the 20 px base size a line therefore holds 10 chars and a page 5
 * lines. setUp rebuilds the config, model, view and context before each test. The tests then drive
 * the view only through paint, scrolling, search and stylus calls.
 */
package com.miverel.reader.zlibrary.text.view;

import static org.junit.Assert.*;

import com.miverel.reader.zlibrary.core.config.ZLConfig;
import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.core.view.ZLPaintContext;
import com.miverel.reader.zlibrary.core.view.ZLView;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;
import com.miverel.reader.zlibrary.text.model.ZLTextPlainModel;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ZLTextViewTest {
	/**
	 * Thirty chars with no 甲, so search hits come only from the paragraphs that setUp alters.
	 */
	static final String BASE = "春眠不觉晓处处闻啼鸟夜来风雨声花落知多少床前明月光疑是地上霜";

	/** Fixed-width glyphs: size/2 px wide, size px high; 100 x 100 px. */
	static class Context extends ZLPaintContext {
		int size;
		/**
		 * Keyed by baseline y and kept in drawing order. Every piece drawn on one line joins into
		 * one string, and the number of entries equals the number of lines drawn.
		 */
		final Map<Integer, StringBuilder> rows = new LinkedHashMap<Integer, StringBuilder>();
		public int getWidth() { return 100; }
		public int getHeight() { return 100; }
		public void clear(ZLColor color) { rows.clear(); }
		public void setFont(String family, int size, boolean bold, boolean italic, boolean underline) { this.size = size; }
		public void setTextColor(ZLColor color) {}
		public void setLineColor(ZLColor color) {}
		public void setFillColor(ZLColor color) {}
		public int getStringWidth(char[] s, int offset, int length) { return length * size / 2; }
		public int getStringHeight() { return size; }
		public int getDescent() { return size / 5; }
		public int getSpaceWidth() { return size / 4; }
		public void drawString(int x, int y, char[] s, int offset, int length) {
			if (!rows.containsKey(y)) rows.put(y, new StringBuilder());
			rows.get(y).append(s, offset, length);
		}
		public void drawLine(int x0, int y0, int x1, int y1) {}
		public void fillRectangle(int x0, int y0, int x1, int y1) {}
		public int getImageWidth(ZLImage image) { return 0; }
		public int getImageHeight(ZLImage image) { return 0; }
		public void drawImage(int x, int y, ZLImage image) {}
	}

	static class View extends ZLTextView {
		boolean selecting;
		/**
		 * No application is passed. The zero margins below make the text area the whole 100 by 100
		 * context.
		 */
		View() { super(null); }
		public int getLeftMargin() { return 0; }
		public int getRightMargin() { return 0; }
		public int getTopMargin() { return 0; }
		public int getBottomMargin() { return 0; }
		public String getFontFamily() { return "serif"; }
		public ZLColor getBackgroundColor() { return new ZLColor(255, 255, 255); }
		public ZLColor getTextColor() { return new ZLColor(0, 0, 0); }
		public ZLColor getSelectedBackgroundColor() { return new ZLColor(0, 0, 255); }
		public ZLColor getHighlightingColor() { return new ZLColor(255, 255, 0); }
		public ZLColor getNoteColor(int type) { return new ZLColor(255, 0, 0); }
		public boolean isSelectionEnabled() { return selecting; }
		public long getBookId() { return -1; }
		public void followHyperlink(ZLTextHyperlink hyperlink) {}
	}

	View view;
	Context context;

	@Before
	public void setUp() {
		final Map<String, String> values = new HashMap<String, String>();
		// The values map is new in each setUp, so options start from their defaults apart from the
		// font size set next.
		new ZLConfig() {
			public String getValue(String group, String name, String defaultValue) {
				final String value = values.get(group + "/" + name);
				return value != null ? value : defaultValue;
			}
			public void setValue(String group, String name, String value) {
				values.put(group + "/" + name, value);
			}
		};
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(20);
		// ten paragraphs of 25 CJK chars (3 lines each at 10 chars a line), 甲 in paragraphs 4 and 8,
		// then a Latin one that breaks between words
		final ZLTextPlainModel model = new ZLTextPlainModel("test", new HashMap<String, ZLImage>());
		for (int i = 0; i < 10; ++i) {
			// Char 3 is replaced by 甲, so these paragraphs keep 25 chars and 3 lines.
			final String text = i == 4 || i == 8 ? BASE.substring(0, 3) + "甲" + BASE.substring(4, 25) : BASE.substring(0, 25);
			model.createParagraph(ZLTextParagraph.Kind.TEXT_PARAGRAPH);
			model.addText(text.toCharArray(), 0, text.length());
		}
		model.createParagraph(ZLTextParagraph.Kind.TEXT_PARAGRAPH);
		// With 5 px spaces, hello (50) plus space plus world (50) makes 105 px, over 100. The line
		// breaks after hello, and world foo (85 px) fits on the second line.
		model.addText("hello world foo".toCharArray(), 0, 15);
		view = new View();
		context = new Context();
		view.setContext(context);
		view.setModel(model);
	}

	private String position(ZLTextPosition p) {
		return p.getParagraphIndex() + "," + p.getElementIndex() + "," + p.getCharIndex();
	}

	@Test
	public void laysOutPagesAndTurnsThem() {
		// 5 lines of 20 px fit in 100 px: paragraph 0 and two lines of paragraph 1
		view.paint(ZLView.PAGE_CURRENT);
		assertEquals("0,0,0", position(view.getStartCursor()));
		assertEquals("1,20,0", position(view.getEndCursor()));
		assertEquals(BASE.substring(0, 10), context.rows.values().iterator().next().toString());
		assertEquals(5, context.rows.size());
		assertFalse(view.canScroll(ZLView.PAGE_PREVIOUS));
		assertTrue(view.canScroll(ZLView.PAGE_NEXT));

		view.onScrollingFinished(ZLView.PAGE_NEXT);
		assertEquals("1,20,0", position(view.getStartCursor()));
		view.onScrollingFinished(ZLView.PAGE_NEXT);
		// Two turns forward and two back must land on the start again.
		view.onScrollingFinished(ZLView.PAGE_PREVIOUS);
		view.onScrollingFinished(ZLView.PAGE_PREVIOUS);
		assertEquals("0,0,0", position(view.getStartCursor()));

		// last page: the Latin paragraph breaks after "hello", the end is the end of the text
		view.gotoPage(view.computePageNumber());
		view.paint(ZLView.PAGE_CURRENT);
		// The rows print as [hello, worldfoo] because words drawn on one line are joined without
		// spaces.
		assertTrue(context.rows.values().toString().contains("hello, worldfoo"));
		assertTrue(view.getEndCursor().isEndOfParagraph() && view.getEndCursor().getParagraphCursor().isLast());
		assertFalse(view.canScroll(ZLView.PAGE_NEXT));
	}

	@Test
	public void pageNumbersFollowTheFontSize() {
		// 32 lines, 5 a page
		assertEquals(7, view.computePageNumber());
		for (int page = 1; page <= 7; ++page) {
			view.gotoPage(page);
			assertEquals(page, view.computeCurrentPage());
			if (page > 1) {
				view.onScrollingFinished(ZLView.PAGE_PREVIOUS);
				assertEquals(page - 1, view.computeCurrentPage());
			}
		}
		assertEquals(3, view.computeCurrentPage(new ZLTextFixedPosition(4, 0, 0)));

		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(30);
		// Resets cached layout values so that the count below uses the 30 px size.
		view.myWordHeight = -1;
		view.clearCaches();
		// 6 chars and 3 lines a page: 5 lines per CJK paragraph, 3 for "hello world foo"
		assertEquals(18, view.computePageNumber());
	}

	@Test
	public void searchMovesBetweenHits() {
		assertEquals(2, view.search("甲", false));
		assertEquals(3, view.computeCurrentPage());
		assertFalse(view.canFindPrevious());
		assertTrue(view.canFindNext());
		view.findNext();
		assertEquals(5, view.computeCurrentPage());
		assertFalse(view.canFindNext());
		view.findPrevious();
		assertEquals(3, view.computeCurrentPage());
		// findStart goes back to page 1, where the search began, before the results are cleared.
		view.findStart();
		view.clearFindResults();
		assertEquals(1, view.computeCurrentPage());
		assertFalse(view.canFindNext() || view.canFindPrevious());
		// With true as the second argument, the upper-case query matches the lower-case world
		// once. A query containing 乙 finds nothing.
		assertEquals(1, view.search("WORLD", true));
		assertEquals(0, view.search("甲乙", false));
	}

	@Test
	public void selectionAndNeighbourPositions() {
		// Within one paragraph, compareTo gives the element difference, as -1 and -3 show.
		assertEquals(-1, new ZLTextFixedPosition(1, 5, 0).compareTo(new ZLTextFixedPosition(1, 6, 0)));
		assertEquals(-3, new ZLTextFixedPosition(1, 5, 0).compareTo(new ZLTextFixedPosition(1, 8, 0)));
		assertEquals(2, new ZLTextFixedPosition(2, 0, 0).compareTo(new ZLTextFixedPosition(1, 9, 9)));

		// Before any paint or stylus input, the selected text is empty and there is no range.
		assertEquals("", view.getSelectTxt());
		assertNull(view.getRange());
		view.paint(ZLView.PAGE_CURRENT);
		view.selecting = true;
		// chars are 10 px wide: from the 2nd char of line 1 to the 3rd char of line 2
		view.onStylusPress(15, 5);
		view.onStylusMove(25, 25);
		assertEquals(BASE.substring(1, 13), view.getSelectTxt());
		final ZLTextSelectionModel.Range range = view.getRange();
		// Comparing to 13 gives -1, so the right end is element 12.
		assertEquals(-1, range.Right.compareTo(new ZLTextFixedPosition(0, 13, 0)));
		// The 2nd char starts 10 px from the left edge.
		assertEquals(10, view.mySelectionModel.getStartPositionLocation().startX);
		view.SelectionClear();
		assertEquals("", view.getSelectTxt());
	}
}
