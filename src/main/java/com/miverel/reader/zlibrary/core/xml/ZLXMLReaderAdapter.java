/*
 * No-op ZLXMLReader to extend: subclasses override only the callbacks they need and start a parse
 * with read. The defaults never stop the parse, share one attribute map, leave namespaces off and
 * supply no entities or DTDs.
 */
package com.miverel.reader.zlibrary.core.xml;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ZLXMLReaderAdapter implements ZLXMLReader {
	/**
	 * Gives false when the file has no stream, cannot be read or cannot be parsed; a stop
	 * requested by a handler still gives true.
	 */
	public boolean read(ZLFile file) {
		return ZLXMLProcessor.read(this, file);
	}

	public boolean read(InputStream stream) {
		return ZLXMLProcessor.read(this, stream);
	}

	public boolean dontCacheAttributeValues() {
		return false;
	}

	public void startDocumentHandler() {
	}

	public void endDocumentHandler() {
	}

	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		return false;
	}

	public boolean endElementHandler(String tag) {
		return false;
	}

	public void characterDataHandler(char[] ch, int start, int length) {
	}

	public void characterDataHandlerFinal(char[] ch, int start, int length) {
	}

	public boolean processNamespaces() {
		return false;
	}

	public void namespaceMapChangedHandler(HashMap<String,String> namespaces) {
	}

	public void addExternalEntities(HashMap<String,char[]> entityMap) {
	}

	public List<String> externalDTDs() {
		return Collections.emptyList();
	}
}
