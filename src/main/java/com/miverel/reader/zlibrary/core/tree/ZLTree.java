/*
 * Base for trees whose node type is the subclass itself. A node joins its parent's child list when
 * it is constructed, so children keep creation order, and Level is fixed at the parent's depth
 * plus one, or 0 for a root.
 */
package com.miverel.reader.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
	public final T Parent;
	public final int Level;
	private final ArrayList<T> mySubTrees = new ArrayList<T>();

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		// The node is added to the parent before the subclass constructor body runs.
		if (parent != null) {
			Level = parent.Level + 1;
			((ZLTree<T>)parent).mySubTrees.add((T)this);
		} else {
			Level = 0;
		}
	}

	public final boolean hasChildren() {
		return !mySubTrees.isEmpty();
	}

	/**
	 * Returns the live list, so changes made through it alter the tree.
	 */
	public final List<T> subTrees() {
		return mySubTrees;
	}

	/** Number of nodes in this subtree, this node included. */
	public final int getSize() {
		int size = 1;
		for (T tree : mySubTrees) {
			size += tree.getSize();
		}
		return size;
	}

	/** Pre-order, depth first, starting with this node. */
	public final Iterator<T> iterator() {
		// Takes a snapshot: the whole subtree is copied into a list when iteration starts, so
		// later additions are not seen.
		final ArrayList<T> list = new ArrayList<T>();
		collect(list);
		return list.iterator();
	}

	@SuppressWarnings("unchecked")
	private void collect(List<T> list) {
		list.add((T)this);
		for (T tree : mySubTrees) {
			((ZLTree<T>)tree).collect(list);
		}
	}
}
