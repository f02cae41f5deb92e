/*
 * Runs a SAX parse and passes its events on to a ZLXMLReader. read(file) opens the stream and
 * always closes it, and read(stream) builds the parser and a Handler that turns SAX callbacks into
 * reader calls. A reader handler that returns true becomes a StopException, which read treats as a
 * normal end. endDocumentHandler runs once for every parse that started, even when it stops early
 * or fails.
 */
package com.miverel.reader.zlibrary.core.xml;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ZLXMLProcessor {
	private ZLXMLProcessor() {
	}

	public static boolean read(ZLXMLReader reader, ZLFile file) {
		try {
			// A file with no stream gives false, and so does an IOException from opening or
			// closing it.
			final InputStream stream = file.getInputStream();
			if (stream == null) {
				return false;
			}
			try {
				return read(reader, stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	// Returns false when the document can't be parsed; a handler that stops the parse gives true.
	public static boolean read(ZLXMLReader reader, InputStream stream) {
		final Handler handler = new Handler(reader);
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness follows the reader; SAX reports prefix mappings, and so
			// namespace-map updates, only to a namespace-aware parser.
			factory.setNamespaceAware(reader.processNamespaces());
			factory.newSAXParser().parse(new InputSource(stream), handler);
			return true;
		} catch (StopException e) {
			// Raised only by the handlers below when the reader asks to stop, so the document
			// counts as read.
			return true;
		} catch (Exception e) {
			// Parser setup errors, malformed XML and exceptions from the reader's own handlers all
			// end here as false.
			return false;
		} finally {
			// myStarted is still true only when startDocument ran and endDocument did not, as
			// after a stop or a parse error, so the reader gets its closing call exactly once.
			if (handler.myStarted) {
				reader.endDocumentHandler();
			}
		}
	}

	private static final class StopException extends SAXException {
	}

	private static final class Handler extends DefaultHandler {
		private final ZLXMLReader myReader;
		/**
		 * One map is reused for every element unless the reader opts out, so a reader must not
		 * keep it past startElementHandler.
		 */
		private final ZLStringMap myAttributes = new ZLStringMap();
		private final HashMap<String,String> myNamespaces = new HashMap<String,String>();
		/**
		 * Stack of {prefix, previous URI} pairs, so ending a mapping can restore what an outer
		 * element bound; the previous URI is null when the prefix was unbound.
		 */
		private final ArrayList<String[]> mySavedNamespaces = new ArrayList<String[]>();
		private boolean myNamespacesChanged;
		boolean myStarted;

		Handler(ZLXMLReader reader) {
			myReader = reader;
		}

		/**
		 * Answers every external entity request, whatever its ids, with one built document: a
		 * declaration for each entity from addExternalEntities, followed by the bytes of each file
		 * in externalDTDs; files that cannot be read are skipped.
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			final ByteArrayOutputStream dtd = new ByteArrayOutputStream();
			final java.util.List<String> dtds = myReader.externalDTDs();
			if (dtds != null) {
				for (String path : dtds) {
					try {
						dtd.write(ZLFile.createFileByPath(path).getBytes());
					} catch (IOException e) {
					}
				}
			}
			final HashMap<String,char[]> entities = new HashMap<String,char[]>();
			myReader.addExternalEntities(entities);
			final StringBuilder declarations = new StringBuilder();
			for (Map.Entry<String,char[]> entry : entities.entrySet()) {
				final StringBuilder value = new StringBuilder();
				for (char c : entry.getValue()) {
					// Writing every char as a numeric reference stops quotes or markup in a value
					// from ending the declaration; an entity x holding 'A' and '"' becomes
					// <!ENTITY x "&#65;&#34;">.
					value.append("&#").append((int)c).append(';');
				}
				declarations.append("<!ENTITY ").append(entry.getKey()).append(" \"").append(value).append("\">\n");
			}
			final byte[] data = (declarations + new String(dtd.toByteArray())).getBytes();
			return new InputSource(new ByteArrayInputStream(data));
		}

		@Override
		public void startDocument() {
			myStarted = true;
			myReader.startDocumentHandler();
		}

		@Override
		public void endDocument() {
			myStarted = false;
			myReader.endDocumentHandler();
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {
			// Map.put returns the URI the prefix had before, or null, and that value is saved for
			// endPrefixMapping.
			mySavedNamespaces.add(new String[] { prefix, myNamespaces.put(prefix, uri) });
			myNamespacesChanged = true;
		}

		@Override
		public void endPrefixMapping(String prefix) {
			// Searches from the top, so the innermost binding of the prefix is undone first.
			for (int i = mySavedNamespaces.size() - 1; i >= 0; --i) {
				final String[] saved = mySavedNamespaces.get(i);
				if (saved[0].equals(prefix)) {
					mySavedNamespaces.remove(i);
					if (saved[1] != null) {
						myNamespaces.put(prefix, saved[1]);
					} else {
						myNamespaces.remove(prefix);
					}
					myNamespacesChanged = true;
					break;
				}
			}
		}

		/**
		 * Reports only when the map changed since the last report, and hands over a copy; SAX ends
		 * a mapping after its element closes, so a removal is reported at the next element event.
		 */
		private void fireNamespaces() {
			if (myNamespacesChanged) {
				myNamespacesChanged = false;
				myReader.namespaceMapChangedHandler(new HashMap<String,String>(myNamespaces));
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			fireNamespaces();
			// When the reader opts out, each element gets a fresh map that the reader may keep.
			final ZLStringMap map = myReader.dontCacheAttributeValues() ? new ZLStringMap() : myAttributes;
			map.clear();
			for (int i = 0; i < attributes.getLength(); ++i) {
				map.put(attributes.getQName(i), attributes.getValue(i));
			}
			if (myReader.startElementHandler(qName, map)) {
				throw new StopException();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			fireNamespaces();
			if (myReader.endElementHandler(qName)) {
				throw new StopException();
			}
		}

		/**
		 * SAX may split one text node across several calls; each piece is passed on as it comes.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			myReader.characterDataHandler(ch, start, length);
		}
	}
}
