/*
 * Gives named strings from a tree loaded once from an XML data file. Each node element becomes a
 * child keyed by its name attribute and holding its value attribute. resource(key) starts at the
 * root, and getResource goes down one level per call. Lookups never return null: a missing key
 * gives an empty node, and its own lookups give empty nodes too.
 */
package com.miverel.reader.zlibrary.core.resources;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class ZLResource {
	private static final String DATA_FILE = "resources/application.xml";
	private static ZLResource ourRoot;

	private final String myValue;
	private HashMap<String,ZLResource> myChildren;

	private ZLResource(String value) {
		myValue = value;
	}

	/**
	 * Loads under the class lock; when the read fails, the tree is returned for this call but not
	 * kept, so the next call loads again.
	 */
	private static synchronized ZLResource root() {
		if (ourRoot != null) {
			return ourRoot;
		}
		final ZLResource root = new ZLResource(null);
		if (new Loader(root).read(ZLFile.createFileByPath(DATA_FILE))) {
			ourRoot = root;
		}
		return root;
	}

	public static ZLResource resource(String key) {
		return root().getResource(key);
	}

	public ZLResource getResource(String key) {
		final ZLResource child = myChildren != null ? myChildren.get(key) : null;
		return child != null ? child : new ZLResource(null);
	}

	// a missing key gives "???"
	public String getValue() {
		return myValue != null ? myValue : "???";
	}

	private static final class Loader extends ZLXMLReaderAdapter {
		/**
		 * Stack of open node elements with the root at the bottom, so a top-level node becomes a
		 * child of the root.
		 */
		private final ArrayList<ZLResource> myStack = new ArrayList<ZLResource>();

		Loader(ZLResource root) {
			myStack.add(root);
		}

		@Override
		public boolean startElementHandler(String tag, ZLStringMap attributes) {
			if ("node".equals(tag)) {
				final ZLResource parent = myStack.get(myStack.size() - 1);
				final ZLResource node = new ZLResource(attributes.getValue("value"));
				if (parent.myChildren == null) {
					parent.myChildren = new HashMap<String,ZLResource>();
				}
				// A repeated name under one parent replaces the earlier child in the map.
				parent.myChildren.put(attributes.getValue("name"), node);
				myStack.add(node);
			}
			// Returning false keeps the parse going to the end of the file.
			return false;
		}

		@Override
		public boolean endElementHandler(String tag) {
			// Only node tags were pushed, so only they pop; other tags leave the stack untouched.
			if ("node".equals(tag)) {
				myStack.remove(myStack.size() - 1);
			}
			return false;
		}
	}
}
