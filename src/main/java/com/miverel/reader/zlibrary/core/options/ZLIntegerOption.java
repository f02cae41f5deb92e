/*
 * Reads and writes an int option as its decimal string, falling back to the default whenever the
 * stored text is absent or not a number.
 */
package com.miverel.reader.zlibrary.core.options;

public final class ZLIntegerOption extends ZLOption {
	private final int myDefaultValue;

	public ZLIntegerOption(String group, String name, int defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public int getValue() {
		return parse(getConfigValue(null), myDefaultValue);
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(value));
	}

	/**
	 * Shared with the colour and range options; for example "12a" or null gives defaultValue,
	 * while "-7" gives -7.
	 */
	static int parse(String value, int defaultValue) {
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
}
