/*
 * Puts an element's content into a new paragraph under the given kind, which is pushed at the
 * start and popped at the end.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

class XHTMLTagParagraphWithControlAction extends XHTMLTagAction {
    final byte myControl;

    XHTMLTagParagraphWithControlAction(byte control) {
        myControl = control;
    }

    @Override
    protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes) {
        final BookReader modelReader = reader.getModelReader();
        // For control 1, an end-of-section paragraph is inserted first, but only once the text
        // model already holds more than one paragraph. With zero or one paragraph nothing is
        // inserted, so no break comes before the first section.
        if (myControl == 1 && modelReader.Model.BookTextModel.getParagraphsNumber() > 1) {
            modelReader.insertEndOfSectionParagraph();
        }
        modelReader.pushKind(myControl);
        modelReader.beginParagraph();
    }

    @Override
    protected void doAtEnd(XHTMLReader reader) {
        final BookReader modelReader = reader.getModelReader();
        modelReader.endParagraph();
        modelReader.popKind();
    }
}
