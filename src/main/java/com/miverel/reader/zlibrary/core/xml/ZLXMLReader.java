/*
 * Callbacks that a SAX parse drives through ZLXMLProcessor, plus settings the processor reads
 * before and during the parse.
 */
package com.miverel.reader.zlibrary.core.xml;

import java.util.HashMap;
import java.util.List;

public interface ZLXMLReader {
	/**
	 * True gives each startElementHandler call its own attribute map instead of one shared map
	 * that is reused.
	 */
	boolean dontCacheAttributeValues();

	void startDocumentHandler();
	void endDocumentHandler();

	// returns true to stop the parse
	boolean startElementHandler(String tag, ZLStringMap attributes);
	boolean endElementHandler(String tag);
	void characterDataHandler(char[] ch, int start, int length);
	void characterDataHandlerFinal(char[] ch, int start, int length);

	boolean processNamespaces();
	void namespaceMapChangedHandler(HashMap<String,String> namespaces);

	/**
	 * The entries are declared to the parser whenever it resolves an external entity.
	 */
	void addExternalEntities(HashMap<String,char[]> entityMap);
	List<String> externalDTDs();
}
