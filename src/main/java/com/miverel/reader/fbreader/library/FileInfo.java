/*
 * A named node in a file tree, linked to its parent. Its id defaults to -1 when not given, and its
 * size starts at -1.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.zlibrary.core.tree.ZLTree;

public final class FileInfo extends ZLTree<FileInfo> {
	public final String Name;
	public long Id;
	public long FileSize = -1;
	FileInfo(String name, FileInfo parent,long id) {
		super(parent);
		Name = name;
		Id = id;
	}

	FileInfo(String name, FileInfo parent) {
		this(name, parent,-1);
	}
}
