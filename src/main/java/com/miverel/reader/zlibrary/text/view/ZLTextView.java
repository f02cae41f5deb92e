/*
 * Lays the model's paragraphs out into pages of lines and element areas, keeps a current, a
 * previous and a next page, and paints them with selection, search hits and stored notes. prepare
 * is the entry point of nearly every query. It re-measures font metrics when the layout key
 * changes, and lays out the current page lazily from its start cursor. Page turns rotate the three
 * page objects. Page numbers come from a list of page starts laid out from the beginning, and
 * pages past PAGED_CHARS chars are estimated by text offset. Touches drive either the selection
 * model or hyperlinks, and search keeps sorted match ranges for highlighting and stepping.
 */
package com.miverel.reader.zlibrary.text.view;

import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.core.view.ZLPaintContext;
import com.miverel.reader.zlibrary.core.view.ZLView;
import com.miverel.reader.zlibrary.text.model.ZLTextModel;
import com.miverel.reader.zlibrary.text.view.style.ZLTextBaseStyle;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays the model out into pages of the paint context's text area (context size minus the margins),
 * with the base style's font size, line spacing and character spacing. Latin text breaks between
 * words, CJK text between any two characters.
 */
public abstract class ZLTextView extends ZLView {
	public abstract int getLeftMargin();
	public abstract int getRightMargin();
	public abstract int getTopMargin();
	public abstract int getBottomMargin();
	public abstract String getFontFamily();
	public abstract ZLColor getBackgroundColor();
	public abstract ZLColor getTextColor();
	public abstract ZLColor getSelectedBackgroundColor();
	/** Background of search results. */
	public abstract ZLColor getHighlightingColor();
	/** Colour of stored notes: type 0 (BookSelectTxt.TYPE_LINE) is underlined, type 1 filled behind. */
	public abstract ZLColor getNoteColor(int type);
	/** Whether touches select text instead of turning pages. */
	public abstract boolean isSelectionEnabled();
	/** Id of the open book, whose bookmarks and notes are shown; -1 for none. */
	public abstract long getBookId();
	public abstract void followHyperlink(ZLTextHyperlink hyperlink);

	private ZLTextModel myModel;
	/** Height of a line of the current font; -1 makes the next layout measure it again. */
	public int myWordHeight = -1;
	/**
	 * Reassigned on every page turn, so code outside should read this field afresh rather than
	 * keep the object.
	 */
	public ZLTextPage myCurrentPage = new ZLTextPage(this);
	private ZLTextPage myPreviousPage = new ZLTextPage(this);
	private ZLTextPage myNextPage = new ZLTextPage(this);
	public final ZLTextSelectionModel mySelectionModel = new ZLTextSelectionModel(this);

	/**
	 * Joins every setting that affects layout; any difference makes prepare re-measure and drop
	 * all pages.
	 */
	private String myLayoutKey;
	/**
	 * Paragraph count when last laid out; a different count makes prepare lay the current page out
	 * again.
	 */
	private int myLaidParagraphs;
	/**
	 * Word height scaled by the line-space option in tenths: height 20 with option 15 gives 30,
	 * and option 10 gives single spacing.
	 */
	private int myLineHeight;
	private int myDescent;
	private int mySpaceWidth;
	private int myCharSpace;
	/**
	 * Indexed by char value over all 65536 chars; each entry stores width plus 1, so 0 means not
	 * measured yet.
	 */
	private int[] myCharWidths;

	/** Chars of a long text laid out into pages; the pages after them are estimated. */
	private static final int PAGED_CHARS = 20000;
	/**
	 * Null until pageStarts runs; invalidatePages drops it whenever layout changes.
	 */
	private ArrayList<ZLTextFixedPosition> myPageStarts;
	private int myPagedParagraphs;
	/** Text offset where the laid-out pages end; -1 when they hold the whole text. */
	private int myPagedChars;

	/**
	 * Pairs of first and last matched char positions, in text order because search walks
	 * paragraphs and chars in order; isFound's binary search relies on that order.
	 */
	private final ArrayList<ZLTextFixedPosition[]> myFindResults = new ArrayList<ZLTextFixedPosition[]>();
	/**
	 * -1 when there are no results; otherwise an index into myFindResults.
	 */
	private int myFindIndex = -1;
	private ZLTextFixedPosition myFindStartPosition;

	/**
	 * Null means reload from the store on the next getNotes call.
	 */
	private List<BookSelectTxt> myNotes;
	private ZLTextHyperlink myCurrentHyperlink;

	public ZLTextView(ZLApplication application) {
		super(application);
	}

	public void setModel(ZLTextModel model) {
		myModel = model;
		// Selection and search state are cleared along with the pages because their positions
		// index into the old model.
		myCurrentPage.reset();
		mySelectionModel.clear();
		myFindResults.clear();
		myFindIndex = -1;
		myFindStartPosition = null;
		clearCaches();
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	/** Drops all layout results; the page start stays where it is. */
	public void clearCaches() {
		// Keeps myWordHeight, so the next prepare re-measures only if the key it builds differs
		// from the now-null myLayoutKey, which it always does.
		ZLTextParagraphCursor.clearCache();
		myLayoutKey = null;
		myCharWidths = null;
		myNotes = null;
		invalidatePages();
	}

	private void invalidatePages() {
		// The current page is only marked unprepared, not reset, so prepare lays it out again from
		// the same StartCursor; the neighbour pages and page starts are rebuilt on demand.
		myCurrentPage.Prepared = false;
		myPreviousPage.reset();
		myNextPage.reset();
		myPageStarts = null;
	}

	/** The start of the current page: never null, isNull() when there is no text. */
	public ZLTextWordCursor getStartCursor() {
		// Without a model or context, prepare does nothing and the cursor keeps whatever the page
		// held.
		prepare();
		return myCurrentPage.StartCursor;
	}

	public ZLTextWordCursor getEndCursor() {
		prepare();
		return myCurrentPage.EndCursor;
	}

	public ZLTextFixedPosition getStartPosition() {
		return new ZLTextFixedPosition(getStartCursor());
	}

	public int getTextAreaHeight() {
		final ZLPaintContext context = getContext();
		// With no paint context both sizes are 0, and nextLine then breaks after every word.
		return context == null ? 0 : context.getHeight() - getTopMargin() - getBottomMargin();
	}

	public int getTextAreaWidth() {
		final ZLPaintContext context = getContext();
		return context == null ? 0 : context.getWidth() - getLeftMargin() - getRightMargin();
	}

	// ---- layout

	private boolean prepare() {
		// Returns false without a model, a context or any paragraph; callers treat that as nothing
		// to lay out. The font is set on every call, before anything is measured.
		final ZLPaintContext context = getContext();
		if (myModel == null || context == null || myModel.getParagraphsNumber() == 0) {
			return false;
		}
		final ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		final int size = style.FontSizeOption.getValue();
		context.setFont(getFontFamily(), size, false, false, false);
		final String key = getFontFamily() + ":" + size + ":" + style.LineSpaceOption.getValue() + ":"
			+ style.CharacterSpaceOption.getValue() + ":" + context.getWidth() + ":" + context.getHeight() + ":"
			+ getLeftMargin() + ":" + getRightMargin() + ":" + getTopMargin() + ":" + getBottomMargin();
		// A public myWordHeight of -1 forces re-measuring even when the key is unchanged.
		if (myWordHeight == -1 || !key.equals(myLayoutKey)) {
			myLayoutKey = key;
			myCharWidths = null;
			// At least 1, so line heights and line advances stay positive and layout loops keep
			// moving forward.
			myWordHeight = Math.max(1, context.getStringHeight());
			myDescent = context.getDescent();
			mySpaceWidth = context.getSpaceWidth();
			myLineHeight = Math.max(1, myWordHeight * style.LineSpaceOption.getValue() / 10);
			myCharSpace = style.CharacterSpaceOption.getValue();
			invalidatePages();
		}
		if (myLaidParagraphs != myModel.getParagraphsNumber()) {
			myLaidParagraphs = myModel.getParagraphsNumber();
			myCurrentPage.Prepared = false;
			myPreviousPage.reset();
			myNextPage.reset();
		}
		if (!myCurrentPage.Prepared) {
			final ZLTextWordCursor start = new ZLTextWordCursor(myCurrentPage.StartCursor);
			// A null start cursor means the page starts at the beginning of the text.
			if (start.isNull()) {
				start.setCursor(ZLTextParagraphCursor.cursor(myModel, 0));
			}
			// Laid out from a copy, because layoutPage resets the page, including its own
			// StartCursor.
			layoutPage(myCurrentPage, start, null, true);
		}
		return true;
	}

	/**
	 * Allocated lazily and dropped on every key change. A zero-width char is stored as 1 and
	 * returns 0, so it is measured only once.
	 */
	private int charWidth(char c) {
		if (myCharWidths == null) {
			myCharWidths = new int[65536];
		}
		int w = myCharWidths[c];
		if (w == 0) {
			w = getContext().getStringWidth(new char[] { c }, 0, 1) + 1;
			myCharWidths[c] = w;
		}
		return w - 1;
	}

	/**
	 * Single chars take the cached width. The char spacing is added once per char, so 3 chars 30
	 * wide with spacing 2 measure 36.
	 */
	private int wordWidth(ZLTextWord word, int from, int length) {
		final int w = length == 1
			? charWidth(word.Data[word.Offset + from])
			: getContext().getStringWidth(word.Data, word.Offset + from, length);
		return w + myCharSpace * length;
	}

	private int imageWidth(ZLTextElement.Image image) {
		// Images are never wider than the text area, so one always fits on a line of its own;
		// missing image data counts as 0.
		return image.ImageData == null ? 0 : Math.min(getContext().getImageWidth(image.ImageData), getTextAreaWidth());
	}

	private int imageHeight(ZLTextElement.Image image) {
		return image.ImageData == null ? 0 : Math.min(getContext().getImageHeight(image.ImageData), getTextAreaHeight());
	}

	/**
	 * True only for a one-char word that is one of the listed closing punctuation marks. nextLine
	 * lets such a mark overflow the line end rather than start the next line.
	 */
	private static boolean isHanging(ZLTextElement element) {
		if (!(element instanceof ZLTextWord) || ((ZLTextWord) element).Length != 1) {
			return false;
		}
		final ZLTextWord word = (ZLTextWord) element;
		return "，。、；：？！）」』”’》〉】…—".indexOf(word.Data[word.Offset]) != -1;
	}

	/**
	 * The same order as ZLTextPosition.compareTo without the doubled paragraph difference; callers
	 * use only its sign.
	 */
	private static int compare(int paragraph, int element, int charIndex, ZLTextPosition position) {
		if (paragraph != position.getParagraphIndex()) {
			return paragraph - position.getParagraphIndex();
		}
		return element != position.getElementIndex() ? element - position.getElementIndex() : charIndex - position.getCharIndex();
	}

	/** Whether the element at position lies between the elements of from and to (char indices ignored). */
	static boolean inRange(ZLTextPosition position, ZLTextPosition from, ZLTextPosition to) {
		// Char indices are set to 0 on every side, so a word counts as in range as soon as its
		// element does.
		return compare(position.getParagraphIndex(), position.getElementIndex(), 0, new ZLTextFixedPosition(from.getParagraphIndex(), from.getElementIndex(), 0)) >= 0
			&& compare(position.getParagraphIndex(), position.getElementIndex(), 0, new ZLTextFixedPosition(to.getParagraphIndex(), to.getElementIndex(), 0)) <= 0;
	}

	/** The next line of p from (element, charIndex); null at the paragraph end or at the limit. */
	private ZLTextLineInfo nextLine(ZLTextParagraphCursor p, int element, int charIndex, ZLTextPosition limit) {
		// The line starts at (element, charIndex); EndElement and EndChar of the result are where
		// the next line starts, and EndChar above 0 means inside that word.
		final int length = p.getParagraphLength();
		// Continuation lines skip leading spaces and control elements, so a wrapped line does not
		// begin with a space. charIndex resets only when something was skipped, which keeps a
		// split word's char offset.
		if (element > 0 || charIndex > 0) {
			boolean skipped = false;
			while (element < length && (p.getElement(element) == ZLTextElement.HSpace || p.getElement(element) instanceof ZLTextElement.Control)) {
				++element;
				skipped = true;
			}
			if (skipped) {
				charIndex = 0;
			}
		}
		// An empty paragraph still yields one empty line, at element 0, so it takes vertical
		// space; paragraphLines must stop after it, or it would loop forever.
		if (limit != null && compare(p.Index, element, charIndex, limit) >= 0 || element >= length && length > 0) {
			return null;
		}
		int endElement = length;
		int endChar = 0;
		// A limit inside this paragraph cuts the line there, possibly partway through a word.
		if (limit != null && limit.getParagraphIndex() == p.Index) {
			endElement = limit.getElementIndex();
			endChar = limit.getCharIndex();
		}
		final int maxWidth = getTextAreaWidth();
		final ZLTextLineInfo info = new ZLTextLineInfo(p, element, charIndex);
		info.Height = myWordHeight;
		int width = 0;
		boolean hasContent = false;
		int i = element;
		int ch = charIndex;
		for (; i < length && (i < endElement || i == endElement && ch < endChar); ++i, ch = 0) {
			final ZLTextElement e = p.getElement(i);
			if (e instanceof ZLTextWord) {
				final ZLTextWord word = (ZLTextWord) e;
				// last is where this word is cut: at the limit's char within the limit element,
				// else at the word's end.
				final int last = i == endElement ? Math.min(endChar, word.Length) : word.Length;
				final int w = wordWidth(word, ch, last - ch);
				if (width + w > maxWidth) {
					// A word that does not fit moves to the next line, unless it is hanging
					// punctuation, which stays and overflows.
					if (hasContent && !isHanging(word)) {
						break;
					}
					// A word too wide for an empty line is split. For example, with width 100 and
					// 30 per char, n grows to 3 because 4 chars need 120. At least one char stays,
					// and never the whole word. The line then ends inside the word.
					if (!hasContent && last - ch > 1) {
						int n = 1;
						while (n < last - ch - 1 && width + wordWidth(word, ch, n + 1) <= maxWidth) {
							++n;
						}
						ch += n;
						hasContent = true;
						break;
					}
				}
				width += w;
				hasContent = true;
				// The limit falls inside this word, so the line ends at that char and the loop
				// stops without moving to the next element.
				if (last < word.Length) {
					ch = last;
					break;
				}
			} else if (e == ZLTextElement.HSpace) {
				// A space that would overflow ends the line, except at its very start.
				if (width > 0 && width + mySpaceWidth > maxWidth) {
					break;
				}
				width += mySpaceWidth;
			} else if (e instanceof ZLTextElement.Image) {
				final ZLTextElement.Image image = (ZLTextElement.Image) e;
				final int w = imageWidth(image);
				// An image goes to a new line when it does not fit after other content, and the
				// line grows to its tallest image.
				if (hasContent && width + w > maxWidth) {
					break;
				}
				width += w;
				hasContent = true;
				info.Height = Math.max(info.Height, imageHeight(image));
			}
		}
		info.EndElement = i;
		info.EndChar = ch;
		// The extra line spacing is added below the tallest element. Height 20 with line height 30
		// advances 30; a 200-high image line with the same setting advances 210.
		info.Advance = Math.max(1, info.Height + myLineHeight - myWordHeight);
		return info;
	}

	/**
	 * Returns every line of p from its start, stopping at limit when one is given. An empty result
	 * means the limit is at or before the paragraph's first content.
	 */
	private ArrayList<ZLTextLineInfo> paragraphLines(ZLTextParagraphCursor p, ZLTextPosition limit) {
		final ArrayList<ZLTextLineInfo> lines = new ArrayList<ZLTextLineInfo>();
		int element = 0;
		int charIndex = 0;
		ZLTextLineInfo line;
		while ((line = nextLine(p, element, charIndex, limit)) != null) {
			lines.add(line);
			element = line.EndElement;
			charIndex = line.EndChar;
			// Needed for empty paragraphs, where nextLine returns a line ending at element 0 on
			// every call.
			if (element >= p.getParagraphLength()) {
				break;
			}
		}
		return lines;
	}

	/**
	 * Requires at least one paragraph. An index out of range is clamped, and then the element and
	 * char are ignored: index 50 in a 40-paragraph model gives the start of paragraph 39.
	 */
	private ZLTextWordCursor normalize(ZLTextPosition position) {
		final int count = myModel.getParagraphsNumber();
		final int index = Math.max(0, Math.min(position.getParagraphIndex(), count - 1));
		final ZLTextWordCursor cursor = new ZLTextWordCursor(ZLTextParagraphCursor.cursor(myModel, index));
		if (index == position.getParagraphIndex()) {
			cursor.moveTo(position.getElementIndex(), position.getCharIndex());
		}
		// A position at a paragraph end moves to the start of the next paragraph, so page starts
		// never sit on an empty remainder.
		while (cursor.isEndOfParagraph() && cursor.nextParagraph()) {
		}
		return cursor;
	}

	private void layoutPage(ZLTextPage page, ZLTextPosition start, ZLTextPosition limit, boolean withAreas) {
		// Fills the page from start until the text area height is used, the limit is reached, or
		// the text ends. The limit lets the previous page end exactly where the current one
		// begins.
		page.reset();
		final ZLTextWordCursor cursor = normalize(start);
		page.StartCursor.setCursor(cursor);
		ZLTextParagraphCursor p = cursor.getParagraphCursor();
		int element = cursor.getElementIndex();
		int charIndex = cursor.getCharIndex();
		final int height = getTextAreaHeight();
		int y = 0;
		while (limit == null || compare(p.Index, element, charIndex, limit) < 0) {
			// A section end closes a page that already has lines, so every section starts on a new
			// page; at the top of a page it is skipped.
			if (p.isEndOfSection()) {
				if (!page.Lines.isEmpty() || p.isLast()) {
					break;
				}
				p = p.next();
				element = charIndex = 0;
				continue;
			}
			final ZLTextLineInfo line = nextLine(p, element, charIndex, limit);
			if (line == null) {
				// No line came back: either the limit lies in this paragraph, or the paragraph is
				// done.
				if (limit != null && limit.getParagraphIndex() == p.Index) {
					element = limit.getElementIndex();
					charIndex = limit.getCharIndex();
					break;
				}
				if (p.isLast()) {
					element = p.getParagraphLength();
					charIndex = 0;
					break;
				}
				p = p.next();
				element = charIndex = 0;
				continue;
			}
			// The first line is always placed even when taller than the page, so every page makes
			// progress. The test uses the line's Height, not Advance, so the last line's extra
			// spacing may fall below the area.
			if (!page.Lines.isEmpty() && y + line.Height > height) {
				break;
			}
			line.Top = y;
			y += line.Advance;
			page.Lines.add(line);
			element = line.EndElement;
			charIndex = line.EndChar;
			if (element >= p.getParagraphLength()) {
				if (p.isLast()) {
					break;
				}
				p = p.next();
				element = charIndex = 0;
			}
		}
		// EndCursor is where the next page must start; preparedNext and pageStarts rely on that.
		page.EndCursor.setCursor(p);
		page.EndCursor.moveTo(element, charIndex);
		// pageStarts passes false; counting pages needs no element areas.
		if (withAreas) {
			buildAreas(page);
		}
		page.Prepared = true;
	}

	/**
	 * Areas are in context coordinates, offset by the left and top margins, with inclusive ends; x
	 * advances by the same widths nextLine used to break the line.
	 */
	private void buildAreas(ZLTextPage page) {
		for (ZLTextLineInfo line : page.Lines) {
			final ZLTextParagraphCursor p = line.Paragraph;
			final int top = getTopMargin() + line.Top;
			int x = getLeftMargin();
			// EndElement is included because a line can end inside that word; its chars before
			// EndChar belong to this line.
			for (int i = line.StartElement; i <= line.EndElement && i < p.getParagraphLength(); ++i) {
				final int from = i == line.StartElement ? line.StartChar : 0;
				final ZLTextElement e = p.getElement(i);
				if (e instanceof ZLTextWord) {
					final ZLTextWord word = (ZLTextWord) e;
					final int to = i == line.EndElement ? line.EndChar : word.Length;
					// Skips the EndElement when EndChar is 0, since none of its chars are on this
					// line.
					if (to <= from) {
						continue;
					}
					final int w = wordWidth(word, from, to - from);
					// Word areas are one word height tall even on lines that hold a taller image.
					page.TextElementMap.add(new ZLTextElementArea(p.Index, i, from, to - from, e, x, x + w - 1, top, top + myWordHeight - 1));
					x += w;
				} else if (i < line.EndElement) {
					if (e == ZLTextElement.HSpace) {
						x += mySpaceWidth;
					} else if (e instanceof ZLTextElement.Image) {
						final ZLTextElement.Image image = (ZLTextElement.Image) e;
						final int w = imageWidth(image);
						page.TextElementMap.add(new ZLTextElementArea(p.Index, i, 0, 1, e, x, x + w - 1, top, top + imageHeight(image) - 1));
						x += w;
					}
				}
			}
		}
	}

	/** Start of the fullest page that ends at start, or null when nothing comes before it. */
	private ZLTextFixedPosition findPreviousPageStart(ZLTextWordCursor start) {
		// Walks lines backward from start, counting the last line's Height and every earlier
		// line's Advance. This mirrors layoutPage's fit test, so laying out from the result ends
		// at start. Returns null when no line precedes start.
		final int height = getTextAreaHeight();
		ZLTextFixedPosition result = null;
		int total = -1;
		for (ZLTextParagraphCursor p = ZLTextParagraphCursor.cursor(myModel, start.getParagraphIndex()); p != null; p = p.previous()) {
			// A section end stops the walk once lines are collected, so a previous page never
			// crosses a section break.
			if (p.isEndOfSection()) {
				if (total >= 0) {
					break;
				}
				continue;
			}
			// In the start paragraph, only the lines before start are counted.
			final ArrayList<ZLTextLineInfo> lines = paragraphLines(p, p.Index == start.getParagraphIndex() ? start : null);
			for (int i = lines.size() - 1; i >= 0; --i) {
				final ZLTextLineInfo line = lines.get(i);
				if (total < 0) {
					total = line.Height;
				} else if (total + line.Advance > height) {
					return result;
				} else {
					total += line.Advance;
				}
				result = new ZLTextFixedPosition(p.Index, line.StartElement, line.StartChar);
			}
		}
		return result;
	}

	private ZLTextPage preparedNext() {
		if (!myNextPage.Prepared) {
			// No next page when the current page ends at the end of the text.
			if (myCurrentPage.EndCursor.isNull() || normalize(myCurrentPage.EndCursor).isEndOfText()) {
				return null;
			}
			layoutPage(myNextPage, myCurrentPage.EndCursor, null, true);
		}
		return myNextPage;
	}

	private ZLTextPage preparedPrevious() {
		if (!myPreviousPage.Prepared) {
			final ZLTextWordCursor start = myCurrentPage.StartCursor;
			ZLTextFixedPosition previous = null;
			// Usable only while page starts match the current paragraph count.
			if (myPageStarts != null && myPagedParagraphs == myModel.getParagraphsNumber()) {
				// keep to the numbered pages when the current page is one of them
				final int page = computeCurrentPage(start);
				// When the current page begins exactly at a numbered page start, going back uses
				// the numbered page before it. Paging back and forth then lands on the same pages
				// gotoPage uses.
				if (page > 1 && page <= myPageStarts.size() && myPageStarts.get(page - 1).samePositionAs(start)) {
					previous = myPageStarts.get(page - 2);
				}
			}
			if (previous == null) {
				previous = findPreviousPageStart(start);
			}
			// The previous start must lie strictly before the current one; otherwise there is no
			// previous page.
			if (previous == null || normalize(previous).compareTo(start) >= 0) {
				return null;
			}
			layoutPage(myPreviousPage, previous, start, true);
		}
		return myPreviousPage;
	}

	// ---- page turning and positions

	@Override
	public boolean canScroll(int page) {
		// The current page always counts as scrollable, even without a model.
		if (page == PAGE_CURRENT) {
			return true;
		}
		if (!prepare()) {
			return false;
		}
		return (page == PAGE_NEXT ? preparedNext() : preparedPrevious()) != null;
	}

	@Override
	public void onScrollingFinished(int page) {
		// A turn is done only when the target page can be prepared; otherwise nothing changes.
		if (page == PAGE_CURRENT || !prepare() || (page == PAGE_NEXT ? preparedNext() : preparedPrevious()) == null) {
			return;
		}
		final ZLTextPage current = myCurrentPage;
		if (page == PAGE_NEXT) {
			// A forward turn rotates the pages: the old current page, which ends where the new one
			// starts, becomes the previous page, and the old previous page is reset for reuse as
			// the next page.
			myCurrentPage = myNextPage;
			myNextPage = myPreviousPage;
			myPreviousPage = current;
			myNextPage.reset();
		} else {
			myCurrentPage = myPreviousPage;
			myPreviousPage = myNextPage;
			myNextPage = current;
			myPreviousPage.reset();
		}
		// The link belonged to the page that was just left.
		myCurrentHyperlink = null;
	}

	public void gotoPosition(ZLTextPosition position) {
		if (myModel == null || position == null || myModel.getParagraphsNumber() == 0) {
			return;
		}
		// Only the start is set; the page is laid out on the next prepare call.
		final ZLTextWordCursor cursor = normalize(position);
		myPreviousPage.reset();
		myNextPage.reset();
		myCurrentPage.reset();
		myCurrentPage.StartCursor.setCursor(cursor);
		myCurrentHyperlink = null;
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		gotoPosition(new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex));
	}

	public void gotoHome() {
		gotoPosition(0, 0, 0);
	}

	/**
	 * Page starts of the text laid out from its beginning, up to PAGED_CHARS chars of it, recomputed
	 * when the text grows.
	 */
	private ArrayList<ZLTextFixedPosition> pageStarts() {
		// Pages are laid out without areas from the text start. The loop stops at the text end, at
		// a page that does not advance (which prevents an endless loop), or once a start is
		// PAGED_CHARS chars in, whose offset is then kept in myPagedChars.
		if (myPageStarts == null || myPagedParagraphs != myModel.getParagraphsNumber()) {
			final ArrayList<ZLTextFixedPosition> starts = new ArrayList<ZLTextFixedPosition>();
			final ZLTextPage page = new ZLTextPage(this);
			ZLTextWordCursor cursor = normalize(new ZLTextFixedPosition(0, 0, 0));
			myPagedChars = -1;
			while (true) {
				starts.add(new ZLTextFixedPosition(cursor));
				layoutPage(page, cursor, null, false);
				final ZLTextWordCursor next = normalize(page.EndCursor);
				if (next.isEndOfText() || next.compareTo(cursor) <= 0) {
					break;
				}
				cursor = next;
				if (textOffset(cursor) >= PAGED_CHARS) {
					myPagedChars = textOffset(cursor);
					break;
				}
			}
			myPageStarts = starts;
			myPagedParagraphs = myModel.getParagraphsNumber();
		}
		return myPageStarts;
	}

	/** Offset in the model's text of the first char at or after the position; the text length after the last. */
	private int textOffset(ZLTextPosition position) {
		// A position past the last word gives the model's text length. Spaces, images and controls
		// are skipped until a word supplies an offset.
		for (int index = position.getParagraphIndex(); index < myModel.getParagraphsNumber(); ++index) {
			final ZLTextParagraphCursor p = ZLTextParagraphCursor.cursor(myModel, index);
			final boolean first = index == position.getParagraphIndex();
			for (int i = first ? position.getElementIndex() : 0; i < p.getParagraphLength(); ++i) {
				if (p.getElement(i) instanceof ZLTextWord) {
					final ZLTextWord word = (ZLTextWord) p.getElement(i);
					return word.Offset + (first && i == position.getElementIndex() ? Math.min(position.getCharIndex(), word.Length) : 0);
				}
			}
		}
		return myModel.getTextLength();
	}

	/** The first line start at or after the char at offset. */
	private ZLTextFixedPosition lineAt(int offset) {
		// A binary search finds the last paragraph whose first word starts at or before offset.
		// Middle rounds up so that low = middle always narrows the range.
		int low = 0;
		int high = myModel.getParagraphsNumber() - 1;
		while (low < high) {
			final int middle = (low + high + 1) / 2;
			if (textOffset(new ZLTextFixedPosition(middle, 0, 0)) <= offset) {
				low = middle;
			} else {
				high = middle - 1;
			}
		}
		// When no line of that paragraph starts at or after offset, the next paragraph's start is
		// used.
		for (ZLTextLineInfo line : paragraphLines(ZLTextParagraphCursor.cursor(myModel, low), null)) {
			final ZLTextFixedPosition start = new ZLTextFixedPosition(low, line.StartElement, line.StartChar);
			if (textOffset(start) >= offset) {
				return start;
			}
		}
		return new ZLTextFixedPosition(low + 1, 0, 0);
	}

	/** 0-based page after the laid-out ones that holds the char at offset, at the chars a laid-out page held. */
	private int estimatedPage(int offset) {
		// Assumes later pages hold as many chars as the laid-out ones on average. With 50 pages
		// over 20000 chars, offset 30000 gives (10000 * 50) / 20000 = 25, the 26th page after
		// them. The long prevents the product from overflowing.
		return (int) ((long) (offset - myPagedChars) * myPageStarts.size() / myPagedChars);
	}

	public int computePageNumber() {
		if (!prepare()) {
			return 0;
		}
		final int pages = pageStarts().size();
		// A long text adds the estimated page of its last char: with 50 pages over 20000 chars and
		// 60000 chars in all, estimatedPage(59999) is 99, so the text has 150 pages.
		return myPagedChars < 0 ? pages : pages + estimatedPage(myModel.getTextLength() - 1) + 1;
	}

	public int computeCurrentPage() {
		return computeCurrentPage(getStartCursor());
	}

	/** 1-based number of the page that holds the position. */
	public int computeCurrentPage(ZLTextPosition position) {
		// Returns 1 when nothing can be laid out.
		if (!prepare()) {
			return 1;
		}
		final ArrayList<ZLTextFixedPosition> starts = pageStarts();
		// The offset is needed only when part of the text is estimated.
		final int offset = myPagedChars < 0 ? 0 : textOffset(position);
		if (myPagedChars >= 0 && offset >= myPagedChars) {
			return starts.size() + estimatedPage(offset) + 1;
		}
		int low = 0;
		int high = starts.size() - 1;
		// A binary search for the last page start at or before the position.
		while (low < high) {
			final int middle = (low + high + 1) / 2;
			if (starts.get(middle).compareTo(position) <= 0) {
				low = middle;
			} else {
				high = middle - 1;
			}
		}
		return low + 1;
	}

	/** 1-based; out-of-range numbers go to the first or last page. */
	public void gotoPage(int page) {
		// Does nothing when nothing can be laid out.
		if (!prepare()) {
			return;
		}
		final ArrayList<ZLTextFixedPosition> starts = pageStarts();
		if (myPagedChars >= 0 && page > starts.size()) {
			// the first line of the estimated page
			final long k = Math.min(page, computePageNumber()) - starts.size() - 1;
			gotoPosition(lineAt(myPagedChars + (int) ((k * myPagedChars + starts.size() - 1) / starts.size())));
			return;
		}
		gotoPosition(starts.get(Math.max(0, Math.min(page, starts.size()) - 1)));
	}

	/** Moves the text by one line; forward only where a page turn would be allowed. */
	public void doShortScroll(boolean forward) {
		// Going back needs no check; the line walk below simply finds no earlier line at the text
		// start.
		if (!prepare() || forward && !canScroll(PAGE_NEXT)) {
			return;
		}
		if (forward) {
			// Moving forward starts the page at its second line; a one-line page turns as a whole.
			if (myCurrentPage.Lines.size() > 1) {
				final ZLTextLineInfo line = myCurrentPage.Lines.get(1);
				gotoPosition(line.Paragraph.Index, line.StartElement, line.StartChar);
			} else {
				onScrollingFinished(PAGE_NEXT);
			}
		} else {
			final ZLTextWordCursor start = myCurrentPage.StartCursor;
			// Going back starts at the last line before the current start. A mid-paragraph start
			// finds it in its own paragraph; a start at a paragraph's beginning yields no lines
			// there, so the walk moves to earlier paragraphs, skipping section ends and empty
			// ones.
			for (ZLTextParagraphCursor p = start.getParagraphCursor(); p != null; p = p.previous()) {
				final ArrayList<ZLTextLineInfo> lines = paragraphLines(p, p.Index == start.getParagraphIndex() ? start : null);
				if (!p.isEndOfSection() && p.getParagraphLength() > 0 && !lines.isEmpty()) {
					final ZLTextLineInfo line = lines.get(lines.size() - 1);
					gotoPosition(p.Index, line.StartElement, line.StartChar);
					break;
				}
			}
		}
		repaint();
	}

	private void repaint() {
		if (Application != null) {
			Application.repaintView();
		}
	}

	// ---- painting

	@Override
	public void paint(int pageIndex) {
		// The background is cleared first, so the view is blank even when there is nothing to lay
		// out or no such page.
		final ZLPaintContext context = getContext();
		context.clear(getBackgroundColor());
		if (!prepare()) {
			return;
		}
		final ZLTextPage page = pageIndex == PAGE_NEXT ? preparedNext() : pageIndex == PAGE_PREVIOUS ? preparedPrevious() : myCurrentPage;
		if (page == null) {
			return;
		}
		final List<BookSelectTxt> notes = areNotesShown() ? getNotes() : Collections.<BookSelectTxt>emptyList();
		// Backgrounds are filled in a first pass so that text drawn in the second pass is never
		// covered. A selection takes precedence over a search hit, which takes precedence over a
		// filled note.
		for (ZLTextElementArea area : page.TextElementMap) {
			ZLColor fill = null;
			if (mySelectionModel.contains(area)) {
				fill = getSelectedBackgroundColor();
			} else if (isFound(area)) {
				fill = getHighlightingColor();
			} else {
				for (BookSelectTxt note : notes) {
					if (note.getType() != BookSelectTxt.TYPE_LINE && inRange(area, note.getPosition0(), note.getPosition1())) {
						fill = getNoteColor(note.getType());
						break;
					}
				}
			}
			if (fill != null) {
				context.setFillColor(fill);
				context.fillRectangle(area.XStart, area.YStart, area.XEnd, area.YEnd);
			}
		}
		context.setTextColor(getTextColor());
		for (ZLTextElementArea area : page.TextElementMap) {
			// The area bottom plus 1 minus the descent: top 100 and word height 20 give YEnd 119,
			// and with descent 5 the baseline is 115.
			final int baseline = area.YEnd + 1 - myDescent;
			if (area.Element instanceof ZLTextWord) {
				final ZLTextWord word = (ZLTextWord) area.Element;
				if (myCharSpace == 0) {
					context.drawString(area.XStart, baseline, word.Data, word.Offset + area.CharIndex, area.Length);
				} else {
					int x = area.XStart;
					for (int i = word.Offset + area.CharIndex; i < word.Offset + area.CharIndex + area.Length; ++i) {
						context.drawString(x, baseline, word.Data, i, 1);
						x += charWidth(word.Data[i]) + myCharSpace;
					}
				}
				for (BookSelectTxt note : notes) {
					if (note.getType() == BookSelectTxt.TYPE_LINE && inRange(area, note.getPosition0(), note.getPosition1())) {
						context.setLineColor(getNoteColor(BookSelectTxt.TYPE_LINE));
						// The underline lies half the descent below the baseline, at least 1
						// pixel, and never below the area: descent 5 puts it at baseline + 2.
						final int y = Math.min(area.YEnd, baseline + Math.max(1, myDescent / 2));
						context.drawLine(area.XStart, y, area.XEnd, y);
						break;
					}
				}
			} else if (area.Element instanceof ZLTextElement.Image) {
				// The image is drawn at the area bottom's y, not its top.
				context.drawImage(area.XStart, area.YEnd, ((ZLTextElement.Image) area.Element).ImageData);
			}
		}
	}

	// ---- stored notes

	/** Whether the stored notes are marked on the page. */
	protected boolean areNotesShown() {
		return true;
	}

	List<BookSelectTxt> getNotes() {
		// Loaded once and kept until clearCaches or reGetSelectTxtData; no book id or a null
		// result from the store gives an empty list.
		if (myNotes == null) {
			final long bookId = getBookId();
			myNotes = bookId == -1 ? Collections.<BookSelectTxt>emptyList() : BookSelectTxt.bookSelectTxts(bookId);
			if (myNotes == null) {
				myNotes = Collections.emptyList();
			}
		}
		return myNotes;
	}

	/** Reads the stored notes of the book again before the next paint. */
	public void reGetSelectTxtData() {
		myNotes = null;
	}

	/** The stored note drawn under the point on the current page, or null. */
	public BookSelectTxt getSelectTxtAt(int x, int y) {
		final ZLTextElementArea area = myCurrentPage.TextElementMap.find(x, y);
		// The point must fall inside the found area itself. The first note in list order that
		// covers the word wins, whatever its type.
		if (area != null && area.contains(x, y)) {
			for (BookSelectTxt note : getNotes()) {
				if (inRange(area, note.getPosition0(), note.getPosition1())) {
					return note;
				}
			}
		}
		return null;
	}

	// ---- selection

	/** The selected text, "" without a selection. */
	public String getSelectTxt() {
		return mySelectionModel.getText();
	}

	public void SelectionClear() {
		mySelectionModel.clear();
	}

	/** null without a selection. */
	public ZLTextSelectionModel.Range getRange() {
		return mySelectionModel.getRange();
	}

	/** Text of the words from the element of from to the element of to; paragraphs end with a line break. */
	String getText(ZLTextPosition from, ZLTextPosition to) {
		// Only the first word is cut at from's char index; the last word is taken whole whatever
		// to's char index is. Paragraph indices past the model are clamped, and line breaks go
		// only between paragraphs.
		final StringBuilder builder = new StringBuilder();
		if (myModel == null) {
			return "";
		}
		final int last = Math.min(to.getParagraphIndex(), myModel.getParagraphsNumber() - 1);
		for (int index = from.getParagraphIndex(); index <= last; ++index) {
			final ZLTextParagraphCursor p = ZLTextParagraphCursor.cursor(myModel, index);
			final int end = index == to.getParagraphIndex() ? Math.min(to.getElementIndex(), p.getParagraphLength() - 1) : p.getParagraphLength() - 1;
			for (int i = index == from.getParagraphIndex() ? from.getElementIndex() : 0; i <= end; ++i) {
				final ZLTextElement e = p.getElement(i);
				if (e instanceof ZLTextWord) {
					final ZLTextWord word = (ZLTextWord) e;
					final int start = index == from.getParagraphIndex() && i == from.getElementIndex() ? Math.min(from.getCharIndex(), word.Length) : 0;
					builder.append(word.Data, word.Offset + start, word.Length - start);
				} else if (e == ZLTextElement.HSpace) {
					builder.append(' ');
				}
			}
			if (index < last) {
				builder.append('\n');
			}
		}
		return builder.toString();
	}

	// ---- touch: selection when enabled, else hyperlinks

	@Override
	public boolean onStylusPress(int x, int y) {
		// In selection mode every press drops the old selection, even when no word is under the
		// point, and the touch is always consumed.
		if (isSelectionEnabled()) {
			mySelectionModel.clear();
			mySelectionModel.start(x, y);
			repaint();
			return true;
		}
		final ZLTextElementArea area = myCurrentPage.TextElementMap.find(x, y);
		// The link is recorded on press and followed on release, wherever the release happens.
		myCurrentHyperlink = area != null && area.contains(x, y) && area.Element instanceof ZLTextWord
			? ((ZLTextWord) area.Element).Hyperlink : null;
		return myCurrentHyperlink != null;
	}

	@Override
	public boolean onStylusMove(int x, int y) {
		if (isSelectionEnabled()) {
			// Repaints only when the free end actually moved to a word.
			if (mySelectionModel.extendTo(x, y)) {
				repaint();
			}
			return true;
		}
		return myCurrentHyperlink != null;
	}

	@Override
	public boolean onStylusRelease(int x, int y) {
		// Selection mode consumes the release; a selection ends without further action.
		if (isSelectionEnabled()) {
			return true;
		}
		if (myCurrentHyperlink != null) {
			followHyperlink(myCurrentHyperlink);
			return true;
		}
		return false;
	}

	/** The link last touched on this page, or null. */
	public ZLTextHyperlink getCurrentHyperlink() {
		return myCurrentHyperlink;
	}

	// ---- search

	/** Finds every occurrence of text and shows the first one from the current page on; returns the count. */
	public int search(String text, boolean ignoreCase) {
		// Old results are dropped first, so an empty query or a missing model leaves none.
		myFindResults.clear();
		myFindIndex = -1;
		if (myModel == null || text == null || text.length() == 0) {
			return 0;
		}
		final int length = text.length();
		for (int index = 0; index < myModel.getParagraphsNumber(); ++index) {
			final ZLTextParagraphCursor p = ZLTextParagraphCursor.cursor(myModel, index);
			// Each paragraph becomes a string of its words, with spaces as ' ', and map records
			// the element and char behind every string char. Controls and images add nothing, so a
			// match can span them.
			final StringBuilder builder = new StringBuilder();
			final ArrayList<int[]> map = new ArrayList<int[]>();
			for (int i = 0; i < p.getParagraphLength(); ++i) {
				final ZLTextElement e = p.getElement(i);
				if (e instanceof ZLTextWord) {
					final ZLTextWord word = (ZLTextWord) e;
					builder.append(word.Data, word.Offset, word.Length);
					for (int j = 0; j < word.Length; ++j) {
						map.add(new int[] { i, j });
					}
				} else if (e == ZLTextElement.HSpace) {
					builder.append(' ');
					map.add(new int[] { i, 0 });
				}
			}
			final String paragraph = builder.toString();
			for (int pos = 0; pos + length <= paragraph.length(); ++pos) {
				if (paragraph.regionMatches(ignoreCase, pos, text, 0, length)) {
					// The matched range is stored as the positions of its first and last chars.
					final int[] first = map.get(pos);
					final int[] last = map.get(pos + length - 1);
					myFindResults.add(new ZLTextFixedPosition[] {
						new ZLTextFixedPosition(index, first[0], first[1]), new ZLTextFixedPosition(index, last[0], last[1])
					});
					// The search resumes after the match, so matches never overlap: "aa" is found
					// once in "aaa".
					pos += length - 1;
				}
			}
		}
		myFindStartPosition = new ZLTextFixedPosition(getStartCursor());
		if (!myFindResults.isEmpty()) {
			myFindIndex = 0;
			// Picks the first match at or after the current page start, or the last match when all
			// of them lie before it.
			while (myFindIndex < myFindResults.size() - 1 && myFindResults.get(myFindIndex)[0].compareTo(myFindStartPosition) < 0) {
				++myFindIndex;
			}
			showFindResult();
		}
		return myFindResults.size();
	}

	private void showFindResult() {
		// Without a layout only the start is set. Otherwise the view moves only when the current
		// page does not already show the match.
		final ZLTextFixedPosition position = myFindResults.get(myFindIndex)[0];
		if (!prepare()) {
			gotoPosition(position);
		} else if (!myCurrentPage.contains(position)) {
			gotoPage(computeCurrentPage(position));
			// On an estimated page the computed page may miss the match; the view then starts at
			// the match itself.
			if (prepare() && !myCurrentPage.contains(position)) {
				// an estimated page of a long text
				gotoPosition(position);
			}
		}
		repaint();
	}

	private boolean isFound(ZLTextPosition position) {
		// A binary search over the sorted, non-overlapping result ranges, compared by element
		// only.
		int low = 0;
		int high = myFindResults.size() - 1;
		while (low <= high) {
			final int middle = (low + high) / 2;
			final ZLTextFixedPosition[] result = myFindResults.get(middle);
			if (inRange(position, result[0], result[1])) {
				return true;
			}
			if (compare(position.getParagraphIndex(), position.getElementIndex(), 0, result[0]) < 0) {
				high = middle - 1;
			} else {
				low = middle + 1;
			}
		}
		return false;
	}

	public boolean canFindNext() {
		return myFindIndex >= 0 && myFindIndex < myFindResults.size() - 1;
	}

	public boolean canFindPrevious() {
		return myFindIndex > 0;
	}

	public void findNext() {
		if (canFindNext()) {
			++myFindIndex;
			showFindResult();
		}
	}

	public void findPrevious() {
		if (canFindPrevious()) {
			--myFindIndex;
			showFindResult();
		}
	}

	/** Goes back to the page where the search began. */
	public void findStart() {
		if (myFindStartPosition != null) {
			gotoPosition(myFindStartPosition);
			repaint();
		}
	}

	public void clearFindResults() {
		myFindResults.clear();
		// myFindStartPosition is kept, so findStart still returns to where the search began.
		myFindIndex = -1;
		repaint();
	}
}
