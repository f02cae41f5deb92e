/*
 * Namespace URI constants for the three XML vocabularies its fields name.
 */
package com.miverel.reader.fbreader.constants;

public interface XMLNamespace {
	String DublinCore = "http://purl.org/dc/elements/1.1/";
	String OpenPackagingFormat = "http://www.idpf.org/2007/opf";
	String XLink = "http://www.w3.org/1999/xlink";
}
