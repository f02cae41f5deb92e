/*
 * Base node of the library tree; each node reports a display name.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.zlibrary.core.tree.ZLTree;

public abstract class LibraryTree extends ZLTree<LibraryTree> {
	protected LibraryTree() {
	}

	public abstract String getName();
}
