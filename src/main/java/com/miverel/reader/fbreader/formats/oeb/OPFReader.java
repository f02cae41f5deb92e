/*
 * Parses the package file in one pass. It keeps the first title and the first language, every
 * creator, a manifest map from id to href, the spine's idrefs and the spine's toc id. readPackage
 * then turns the idrefs and the toc id into full paths through resolve. Callers therefore see
 * Spine as ordered file paths and TOCPath as the NCX path. local and resolve are shared with
 * NCXReader and OEBPlugin.
 */
package com.miverel.reader.fbreader.formats.oeb;

import com.miverel.reader.fbreader.constants.XMLNamespace;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The package file of an OEB book: Dublin Core metadata, the manifest and the spine. Paths are
 * resolved against the directory of the package file, so they can be given to createFileByPath.
 */
class OPFReader extends ZLXMLReaderAdapter implements XMLNamespace {
	final String Base;
	String Title;
	String Language;
	final ArrayList<String> Authors = new ArrayList<String>();
	final ArrayList<String> Spine = new ArrayList<String>();
	String TOCPath;

	private final String myPath;
	private final HashMap<String, String> myManifest = new HashMap<String, String>();
	private String myTOCId;
	private String myElement;
	private StringBuilder myText;

	OPFReader(String opfPath) {
		myPath = opfPath;
		// The same prefix rule as in NCXReader: everything up to and including the last '/' or
		// ':'.
		Base = opfPath.substring(0, Math.max(opfPath.lastIndexOf('/'), opfPath.lastIndexOf(':')) + 1);
	}

	boolean readPackage() {
		if (!read(ZLFile.createFileByPath(myPath))) {
			return false;
		}
		for (int i = 0; i < Spine.size(); ++i) {
			final String href = myManifest.get(Spine.get(i));
			// An idref with no manifest item becomes null, and OEBPlugin skips such entries.
			Spine.set(i, href != null ? resolve(Base, href) : null);
		}
		final String ncx = myManifest.get(myTOCId);
		TOCPath = ncx != null ? resolve(Base, ncx) : null;
		return true;
	}

	/** The href without its fragment, %-decoded, joined to base, with "x/../" and "./" removed. */
	static String resolve(String base, String href) {
		final int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		try {
			// '+' is escaped first so that URLDecoder keeps it instead of turning it into a space.
			// A malformed % escape leaves href undecoded.
			href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {
		}
		String path = (base + href).replace("/./", "/");
		// The loop repeats until nothing changes. The segment pattern excludes ':', so it never
		// removes the archive part. E.g. base "b.epub:OEBPS/" with href "../Images/a%20b.png#x"
		// gives "b.epub:Images/a b.png".
		for (String old = null; !path.equals(old); ) {
			old = path;
			path = path.replaceFirst("[^/:]+/\\.\\./", "");
		}
		return path;
	}

	static String local(String tag) {
		// E.g. "dc:Title" gives "title"; a tag without ':' is lowercased whole.
		return tag.substring(tag.indexOf(':') + 1).toLowerCase();
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap attributes) {
		tag = local(tag);
		if ("title".equals(tag) || "creator".equals(tag) || "language".equals(tag)) {
			myElement = tag;
			myText = new StringBuilder();
		} else if ("item".equals(tag)) {
			myManifest.put(attributes.getValue("id"), attributes.getValue("href"));
		} else if ("spine".equals(tag)) {
			myTOCId = attributes.getValue("toc");
		} else if ("itemref".equals(tag)) {
			Spine.add(attributes.getValue("idref"));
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
		// Only the end tag of the element being collected finishes it. All text runs in between
		// are appended.
		if (myText != null && local(tag).equals(myElement)) {
			final String text = myText.toString().trim();
			if ("title".equals(myElement) && Title == null) {
				Title = text;
			} else if ("creator".equals(myElement)) {
				Authors.add(text);
			} else if ("language".equals(myElement) && Language == null) {
				Language = text;
			}
			myText = null;
		}
		return false;
	}
}
