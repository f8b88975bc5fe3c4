/*
 * Walks a Tree in order with an explicit stack of nodes, whose top holds the value just returned.
 * The value count is taken once from tree.size(), and hasMore and next compare index against it.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class TreeIterator implements ObjectIterator {
	private Tree tree;
	private PathCursor stack;
	private int size;
	private int index;

	public TreeIterator(Tree tree) {
		this.tree = tree;
		this.stack = new PathCursor();
		this.size = tree.size();
		this.index = 0;
		// depth == -1 means the stack is empty. The first next() fills it.
		this.stack.depth = -1;
	}

	public final boolean hasMore() {
		if (this.index < this.size) {
			return true;
		}
		return false;
	}

	public final Object next() throws NoSuchElementException {
		if (this.index >= this.size) {
			throw new NoSuchElementException();
		}
		if (this.index == 0) {
			this.index += 1;
			this.pushLeftSpine(this.tree.root);
			return this.stack.nodes[this.stack.depth].value;
		}
		this.index += 1;
		// If the node has a right subtree, the successor is that subtree's leftmost node;
		// otherwise advanceStack pops back up to the nearest ancestor reached through a prev link.
		if (this.stack.nodes[this.stack.depth].next != null) {
			this.pushLeftSpine(this.stack.nodes[this.stack.depth].next);
		} else {
			this.advanceStack();
		}
		return this.stack.nodes[this.stack.depth].value;
	}

	private void pushLeftSpine(TreeNode node) {
		do {
			int top = ++this.stack.depth;
			this.stack.nodes[top] = node;
		} while ((node = node.prev) != null);
	}

	private void advanceStack() {
		// Pops while the top is its parent's next child, then pops once more, leaving the ancestor
		// whose left subtree just ended.
		while (this.stack.depth >= 1 && this.stack.nodes[this.stack.depth - 1].next == this.stack.nodes[this.stack.depth]) {
			this.stack.depth-=1;
		}
		this.stack.depth-=1;
	}
}
