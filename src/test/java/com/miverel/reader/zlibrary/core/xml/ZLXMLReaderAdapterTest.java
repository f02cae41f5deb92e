/*
 * Checks that ZLXMLReaderAdapter.read sends a UTF-8 byte stream through the handler callbacks in
 * document order. Recorder turns each callback into a marker in one string. parse runs one read
 * and checks its boolean result, so each assertion covers both the order of events and whether the
 * read was reported as finished or failed.
 */
package com.miverel.reader.zlibrary.core.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ZLXMLReaderAdapterTest {
	private static class Recorder extends ZLXMLReaderAdapter {
		final StringBuilder log = new StringBuilder();
		final String stopAt;

		Recorder(String stopAt) {
			this.stopAt = stopAt;
		}

		@Override
		public void startDocumentHandler() {
			log.append("[");
		}

		@Override
		public void endDocumentHandler() {
			log.append("]");
		}

		@Override
		public boolean startElementHandler(String tag, ZLStringMap attributes) {
			log.append("<").append(tag);
			if (attributes.getValue("x") != null) {
				log.append(" x=").append(attributes.getValue("x"));
			}
			log.append(">");
			// Returning true asks the reader to stop. A null stopAt never matches, so the whole
			// document is read.
			return tag.equals(stopAt);
		}

		@Override
		public boolean endElementHandler(String tag) {
			log.append("</").append(tag).append(">");
			return false;
		}

		@Override
		public void characterDataHandler(char[] ch, int start, int length) {
			log.append(ch, start, length);
		}
	}

	private static Recorder parse(String xml, String stopAt, boolean expected) throws Exception {
		final Recorder reader = new Recorder(stopAt);
		assertEquals(expected, reader.read(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		return reader;
	}

	@Test
	public void handlersAreCalledInDocumentOrder() throws Exception {
		final String xml = "<a x=\"1\"><b>t</b><c/></a>";
		assertEquals("[<a x=1><b>t</b><c></c></a>]", parse(xml, null, true).log.toString());
		// Stopping at b still yields true and still closes the log with ]. A mismatched end tag
		// yields false, after the events seen before the error.
		assertEquals("[<a x=1><b>]", parse(xml, "b", true).log.toString());
		assertEquals("[<a x=1><b>]", parse("<a x=\"1\"><b></a>", null, false).log.toString());
	}
}
