/*
 * Keeps a colour option as the decimal string of its packed int value and turns it back into a
 * ZLColor on every read.
 */
package com.miverel.reader.zlibrary.core.options;

import com.miverel.reader.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {
	private final ZLColor myDefaultValue;

	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		super(group, name);
		// A null default becomes ZLColor(0), so getValue never returns null; an unparsable stored
		// string also gives the default's colour.
		myDefaultValue = defaultValue != null ? defaultValue : new ZLColor(0);
	}

	public ZLColor getValue() {
		final String value = getConfigValue(null);
		return value != null ? new ZLColor(ZLIntegerOption.parse(value, myDefaultValue.getIntValue())) : myDefaultValue;
	}

	public void setValue(ZLColor value) {
		setConfigValue(String.valueOf(value.getIntValue()));
	}
}
