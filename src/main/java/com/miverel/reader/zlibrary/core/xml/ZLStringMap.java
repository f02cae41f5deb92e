/*
 * Ordered attribute list kept as two parallel lists, one key and one value per index, which the
 * XML processor empties with clear between elements.
 */
package com.miverel.reader.zlibrary.core.xml;

import java.util.ArrayList;

public final class ZLStringMap {
	private final ArrayList<String> myKeys = new ArrayList<String>();
	private final ArrayList<String> myValues = new ArrayList<String>();

	public void put(String key, String value) {
		myKeys.add(key);
		myValues.add(value);
	}

	/**
	 * Linear search; with a repeated key the first put wins, and a missing key gives null.
	 */
	public String getValue(String key) {
		final int index = myKeys.indexOf(key);
		return index >= 0 ? myValues.get(index) : null;
	}

	public int getSize() {
		return myKeys.size();
	}

	public String getKey(int index) {
		return myKeys.get(index);
	}

	public void clear() {
		myKeys.clear();
		myValues.clear();
	}
}
