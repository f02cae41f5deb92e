/*
 * Tag action for paragraph-like tags: opening the tag begins a paragraph and closing it ends that
 * paragraph, after which XHTMLReader.endTag begins the next one.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.zlibrary.core.xml.ZLStringMap;

class XHTMLTagParagraphAction extends XHTMLTagAction {
	@Override
	protected void doAtStart(XHTMLReader reader, ZLStringMap xmlattributes) {
		reader.getModelReader().beginParagraph();
	}

	@Override
	protected void doAtEnd(XHTMLReader reader) {
		reader.getModelReader().endParagraph();
	}
}
