/*
 * Streams an NCX document and keeps a stack of open navPoints. Each new navPoint becomes a child
 * of the entry on top of the stack, or of the root when the stack is empty, and it is popped at
 * its end tag. The text of its text element becomes the entry's label. Its content src is resolved
 * the way OPFReader resolves paths and looked up in the spine start map. Elements outside every
 * navPoint, such as the document title, are ignored.
 */
package com.miverel.reader.fbreader.formats.oeb;

import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;
import com.miverel.reader.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Turns the navPoints of an NCX file into TOC entries, nested as in the file. An entry points at the
 * first paragraph of the spine item its content src names.
 */
class NCXReader extends ZLXMLReaderAdapter {
	private final String myBase;
	private final TOCTree myRoot;
	private final ZLTextModel myModel;
	private final Map<String, Integer> myStarts;
	private final ArrayList<TOCTree> myStack = new ArrayList<TOCTree>();
	private StringBuilder myText;

	NCXReader(String ncxPath, TOCTree root, ZLTextModel model, Map<String, Integer> starts) {
		// The base is everything up to and including the last '/' or ':', e.g.
		// "b.epub:OEBPS/toc.ncx" gives "b.epub:OEBPS/"; with neither character the base is empty.
		myBase = ncxPath.substring(0, Math.max(ncxPath.lastIndexOf('/'), ncxPath.lastIndexOf(':')) + 1);
		myRoot = root;
		myModel = model;
		myStarts = starts;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		tag = OPFReader.local(tag);
		if ("navpoint".equals(tag)) {
			myStack.add(new TOCTree(myStack.isEmpty() ? myRoot : myStack.get(myStack.size() - 1)));
		} else if (myStack.isEmpty()) {
		} else if ("text".equals(tag)) {
			myText = new StringBuilder();
		} else if ("content".equals(tag) && attributes.getValue("src") != null) {
			final Integer start = myStarts.get(OPFReader.resolve(myBase, attributes.getValue("src")));
			// A src that names no spine document leaves the entry without a reference.
			if (start != null) {
				myStack.get(myStack.size() - 1).setReference(myModel, start);
			}
		}
		return false;
	}

	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
		if (myText != null) {
			myText.append(ch, start, length);
		}
	}

	@Override
	public boolean endElementHandler(String tag) {
		tag = OPFReader.local(tag);
		if ("text".equals(tag) && myText != null) {
			myStack.get(myStack.size() - 1).setText(myText.toString().trim());
			myText = null;
		} else if ("navpoint".equals(tag) && !myStack.isEmpty()) {
			myStack.remove(myStack.size() - 1);
		}
		return false;
	}
}
