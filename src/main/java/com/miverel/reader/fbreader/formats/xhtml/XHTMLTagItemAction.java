/*
 * Turns each list item into a paragraph of its own that begins with a bullet followed by a
 * no-break space.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

/*
 * Handles <li>
 */
class XHTMLTagItemAction extends XHTMLTagAction {
    /*
     * 列表项前标识
     */
    private final char[] BULLET = new char[] {'\u2022', '\u00a0'};

    @Override
    protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes) {
        final BookReader modelReader = reader.getModelReader();
        // Ends any paragraph still open, so the bullet always starts a fresh paragraph even when
        // item text follows other text directly.
        modelReader.endParagraph();
        modelReader.beginParagraph();
        modelReader.addData(BULLET);
    }

    @Override
    protected void doAtEnd(XHTMLReader reader) {
        final BookReader modelReader = reader.getModelReader();
        modelReader.endParagraph();
    }
}
