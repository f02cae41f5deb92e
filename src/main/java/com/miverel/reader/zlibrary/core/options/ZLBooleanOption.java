/*
 * Boolean setting stored as the text "true" or "false" under a group and name.
 */
package com.miverel.reader.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {
	private final boolean myDefaultValue;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public boolean getValue() {
		final String value = getConfigValue(null);
		// A null value falls back to the default; any stored text other than "true" reads as
		// false.
		return value != null ? "true".equals(value) : myDefaultValue;
	}

	public void setValue(boolean value) {
		setConfigValue(value ? "true" : "false");
	}
}
