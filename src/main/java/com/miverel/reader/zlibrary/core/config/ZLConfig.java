/*
 * Abstract string settings store keyed by group and name, with one shared instance: the last
 * subclass constructed, or null before any.
 */
package com.miverel.reader.zlibrary.core.config;

public abstract class ZLConfig {
	private static ZLConfig ourInstance;

	public static ZLConfig Instance() {
		return ourInstance;
	}

	protected ZLConfig() {
		ourInstance = this;
	}

	/** The stored value, or defaultValue when none is stored. */
	public abstract String getValue(String group, String name, String defaultValue);

	/** Stores the value at once; null removes it. */
	public abstract void setValue(String group, String name, String value);
}
