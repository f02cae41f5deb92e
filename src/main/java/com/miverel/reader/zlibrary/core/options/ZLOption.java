/*
 * Base for typed options: each value lives as a string under its group and name in the ZLConfig
 * instance, which is looked up anew on every read and write. When ZLConfig.Instance() gives null,
 * reads return the passed default and writes are dropped.
 */
package com.miverel.reader.zlibrary.core.options;

import com.miverel.reader.zlibrary.core.config.ZLConfig;

/** An option persisted by (group, name); the store is reached only when read or written. */
public abstract class ZLOption {
	private final String myGroup;
	private final String myName;

	protected ZLOption(String group, String name) {
		myGroup = group;
		myName = name;
	}

	protected final String getConfigValue(String defaultValue) {
		final ZLConfig config = ZLConfig.Instance();
		return config != null ? config.getValue(myGroup, myName, defaultValue) : defaultValue;
	}

	protected final void setConfigValue(String value) {
		final ZLConfig config = ZLConfig.Instance();
		if (config != null) {
			config.setValue(myGroup, myName, value);
		}
	}
}
