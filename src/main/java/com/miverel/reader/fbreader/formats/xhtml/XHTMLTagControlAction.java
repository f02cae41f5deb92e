/*
 * Wraps an element's content in one control. The start pushes the control as the current kind and
 * then opens it in the model, and the end closes it and pops the kind. Start and end must pair so
 * the kind stack stays balanced.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

class XHTMLTagControlAction extends XHTMLTagAction {
    final byte myControl;

    XHTMLTagControlAction(byte control) {
        myControl = control;
    }

    @Override
    protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes) {
        final BookReader modelReader = reader.getModelReader();
        modelReader.pushKind(myControl);
        modelReader.addControl(myControl, true);
    }

    @Override
    protected void doAtEnd(XHTMLReader reader) {
        final BookReader modelReader = reader.getModelReader();
        // Closing before popping reverses the start order, so the control is closed while its kind
        // is still current.
        modelReader.addControl(myControl, false);
        modelReader.popKind();
    }
}
