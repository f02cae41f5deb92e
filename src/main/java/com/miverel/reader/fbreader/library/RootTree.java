/*
 * The top node of the library tree, which reports no name by returning null.
 */
package com.miverel.reader.fbreader.library;

final class RootTree extends LibraryTree {
	RootTree() {
	}

	@Override
	public String getName() {
		return null;
	}
}
