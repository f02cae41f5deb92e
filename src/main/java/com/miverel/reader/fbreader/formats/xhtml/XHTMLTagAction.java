/*
 * Base for tag handlers: subclasses define what happens at a tag's start, given its attributes,
 * and at its end.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

abstract public class XHTMLTagAction {
    abstract protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes);

    abstract protected void doAtEnd(XHTMLReader reader);

}
