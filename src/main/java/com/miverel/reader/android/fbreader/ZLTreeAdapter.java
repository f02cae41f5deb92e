/*
 * Flattens a ZLTree into list rows by a depth-first walk through the nodes in myOpenItems, and
 * rebuilds the rows after every open, close or selection. The constructor opens the root and
 * builds the rows before hooking itself to the list. Subclasses supply the row views and the
 * context menu.
 */
package com.miverel.reader.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miverel.reader.zlibrary.core.tree.ZLTree;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows the open part of a tree as list rows (the root itself is not a row) and attaches itself
 * to the list. A tap on a node with children opens or closes it.
 */
abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	/**
	 * Nodes whose children are shown. The root is added by the constructor, and a tap never
	 * removes it, because rows hold only its descendants.
	 */
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	/**
	 * The current rows in depth-first order, rebuilt from scratch by update.
	 */
	private final ArrayList<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		update();
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
		parent.setOnCreateContextMenuListener(this);
	}

	private void update() {
		myItems.clear();
		addOpen(myTree);
		notifyDataSetChanged();
	}

	/**
	 * Pre-order walk: a node's row comes before its children's. A closed node keeps its own row,
	 * but its subtree is skipped.
	 */
	private void addOpen(ZLTree<?> tree) {
		if (isOpen(tree)) {
			for (ZLTree<?> subTree : tree.subTrees()) {
				myItems.add(subTree);
				addOpen(subTree);
			}
		}
	}

	boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	/** Opens the node's parents and selects its row; null selects nothing. */
	void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		// Opening every ancestor makes the node a row, so indexOf finds it. Example: a grandchild
		// of the root opens its parent and the root, so the rows show the root's children with the
		// parent's children, the node among them, beneath the parent.
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		update();
		myParent.setSelection(myItems.indexOf(tree));
	}

	/** Opens or closes a node with children and returns true; returns false for a leaf. */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		// remove returns false when the node was closed, so it is opened instead; each call
		// toggles the node.
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		update();
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem((ZLTree<?>) getItem(position));
	}

	public Object getItem(int position) {
		return myItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return myItems.size();
	}
}
