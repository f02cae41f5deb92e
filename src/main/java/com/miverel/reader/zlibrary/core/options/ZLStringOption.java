/*
 * Stores a string option as it is, with no conversion, and passes the default down to the config
 * lookup.
 */
package com.miverel.reader.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;

	/** defaultValue may be null; getValue then gives null until a value is set. */
	public ZLStringOption(String group, String name, String defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public String getValue() {
		return getConfigValue(myDefaultValue);
	}

	public void setValue(String value) {
		setConfigValue(value);
	}
}
