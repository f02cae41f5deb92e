/*
 * A ZLTree node adds itself to the parent passed to its constructor, keeping the order of
 * creation. Iterating a node walks its subtree pre-order: the node first, then each child's whole
 * subtree in turn. The test shows this as "root a a1 a2 a2x b", with a2x reached through a2.
 * subTrees() returns the children in the same order; the second child b has none.
 */
package com.miverel.reader.zlibrary.core.tree;

import static org.junit.Assert.*;

import org.junit.Test;

public class ZLTreeTest {
	static final class Node extends ZLTree<Node> {
		final String Name;

		Node(Node parent, String name) {
			super(parent);
			Name = name;
		}
	}

	@Test
	public void iteratesPreOrderFromRoot() {
		final Node root = new Node(null, "root");
		final Node a = new Node(root, "a");
		new Node(root, "b");
		new Node(a, "a1");
		new Node(new Node(a, "a2"), "a2x");
		final StringBuilder names = new StringBuilder();
		for (Node n : root) {
			names.append(n.Name).append(' ');
		}
		assertEquals("root a a1 a2 a2x b ", names.toString());
		assertTrue(a.hasChildren());
		assertFalse(root.subTrees().get(1).hasChildren());
	}
}
