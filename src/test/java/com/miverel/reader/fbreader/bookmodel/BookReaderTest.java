/*
 * Drives BookReader call by call into the main text model of a BookModel built without a book,
 * then checks which paragraphs were stored. text() renders a paragraph as its kind, a colon and
 * then each entry: quoted text, <kind+> or <kind-> for a control, and @id for a hyperlink. One
 * assertEquals can then compare a whole paragraph. The sequence covers split text data, a heading
 * that is closed by a nested beginParagraph, the kind stack, and writes made while no text model
 * is current.
 */
package com.miverel.reader.fbreader.bookmodel;

import static org.junit.Assert.assertEquals;

import com.miverel.reader.zlibrary.text.model.ZLTextModel;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;

import org.junit.Test;

public class BookReaderTest {
	private static String text(ZLTextModel model, int index) {
		final ZLTextParagraph paragraph = model.getParagraph(index);
		final StringBuilder sb = new StringBuilder().append(paragraph.getKind()).append(':');
		for (ZLTextParagraph.EntryIterator it = paragraph.iterator(); it.hasNext(); ) {
			it.next();
			if (it.getType() == ZLTextParagraph.Entry.TEXT) {
				sb.append('"').append(it.getTextData(), it.getTextOffset(), it.getTextLength()).append('"');
			} else if (it.getType() == ZLTextParagraph.Entry.CONTROL) {
				sb.append('<').append(it.getControlKind()).append(it.getControlIsStart() ? '+' : '-').append('>');
			} else if (it.getType() == ZLTextParagraph.Entry.HYPERLINK_CONTROL) {
				sb.append('@').append(it.getHyperlinkId());
			}
		}
		return sb.toString();
	}

	@Test
	public void paragraphRules() {
		final BookModel model = new BookModel(null);
		final ZLTextModel text = model.BookTextModel;
		final BookReader reader = new BookReader(model);
		reader.setMainTextModel();
		reader.beginParagraph((byte)0);
		final char[] buffer = "first line".toCharArray();
		reader.addData(buffer, 0, 5, false);
		// The first five chars were already added before this change, and the test expects "first
		// line", so the stored text must not follow later edits to the caller's array.
		buffer[0] = 'X';
		reader.addData(buffer, 5, 5, true);
		reader.endParagraph();
		reader.beginParagraph((byte)0);
		// an open but still empty paragraph is not counted, so the heading's TOC entry points at it
		final TOCTree toc = new TOCTree(model.TOCTree);
		toc.setReference(text, text.getParagraphsNumber());
		reader.addControl((byte)1, true);
		reader.addData("Heading".toCharArray());
		// A beginParagraph while the heading paragraph is still open closes it first. The expected
		// output then holds "1:" as a separate paragraph with no entries, and the extra
		// endParagraph adds nothing.
		reader.beginParagraph((byte)1);
		reader.endParagraph();
		reader.endParagraph();
		reader.addControl((byte)3, false);
		reader.beginParagraph((byte)0);
		// The four paragraphs expected at the end do not include this one, which holds only a
		// hyperlink control.
		reader.addHyperlinkControl((byte)15, "link");
		reader.endParagraph();
		reader.unsetCurrentTextModel();
		// With no current text model, this paragraph and "lost" go nowhere, and the count stays at
		// four.
		reader.beginParagraph((byte)0);
		reader.addData("lost".toCharArray());

		reader.setMainTextModel();
		// The pushed kind does not become the paragraph kind. Paragraph 3 is expected as kind 0,
		// opening with a <21+> control entry.
		reader.pushKind((byte)21);
		reader.beginParagraph();
		reader.addData("more".toCharArray());
		reader.popKind();
		// Unsetting the model stores the still-open paragraph with "more". popKind left no <21->
		// entry in it.
		reader.unsetCurrentTextModel();

		assertEquals(4, text.getParagraphsNumber());
		assertEquals(1, toc.getReference().ParagraphIndex);
		assertEquals("0:\"first line\"", text(text, 0));
		assertEquals("0:<1+>\"Heading\"", text(text, 1));
		assertEquals("1:", text(text, 2));
		assertEquals("0:<21+>\"more\"", text(text, 3));
	}
}
