/*
 * Handles preformatted text: it sets the reader's myPreformatted flag and wraps the content in one
 * paragraph that is opened and closed with control 21.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

/*
 * 预定义格式文本action
 */
class XHTMLTagPreAction extends XHTMLTagAction {
    @Override
    protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes) {
        reader.myPreformatted = true;
        final BookReader modelReader = reader.getModelReader();
        modelReader.beginParagraph();
        modelReader.addControl((byte) 21, true);
    }

    @Override
    protected void doAtEnd(XHTMLReader reader) {
        final BookReader modelReader = reader.getModelReader();
        modelReader.addControl((byte) 21, false);
        modelReader.endParagraph();
        // The flag is cleared last, after control 21 is closed and the paragraph is ended, which
        // reverses the start order.
        reader.myPreformatted = false;
    }
}
