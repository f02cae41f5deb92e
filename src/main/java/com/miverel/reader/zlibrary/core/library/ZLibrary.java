/*
 * Platform services, here screen brightness in percent, reached through the last constructed
 * subclass instance.
 */
package com.miverel.reader.zlibrary.core.library;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract int getScreenBrightness();
	public abstract void setScreenBrightness(int percent);
}
