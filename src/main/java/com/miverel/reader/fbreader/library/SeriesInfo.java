/*
 * An immutable pairing of a series name with a numeric index.
 */
package com.miverel.reader.fbreader.library;

public final class SeriesInfo {
	public final String Name;
	public final long Index;

	public SeriesInfo(String name, long index) {
		Name = name;
		Index = index;
	}
}
