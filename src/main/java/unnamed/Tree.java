/*
 * Holds a sorted binary tree whose prev links lead to smaller values and next links to larger
 * ones. The tree either starts empty with a comparator or shares an owner's root. Lookups go by
 * comparator or by rank through subtree counts, and close releases the owner once and empties the
 * tree.
 */
package unnamed;

public class Tree {
	public final ValueComparator comparator;
	public PersistentRedBlackTree owner;
	public TreeNode root;
	public boolean closed;
	public Tree(ValueComparator comparator) {
		this.comparator = comparator;
		this.owner = null;
		this.closed = false;
	}
	public Tree(PersistentRedBlackTree owner) {
		this.comparator = owner.comparator;
		this.owner = owner;
		this.root = owner.root;
		this.closed = false;
	}
	public void close() {
		if (!this.closed) {
			if (this.owner != null) {
				this.owner.release();
			}
			this.owner = null;
			this.root = null;
			this.closed = true;
		}
	}
	public final int size() {
		if (this.root == null) {
			return 0;
		}
		return this.root.getCount();
	}
	public final Object find(Object key) {
		return this.findWith(this.comparator, key);
	}
	public final Object findWith(ValueComparator valueComparator, Object key) {
		TreeNode node = this.root;
		while (true) {
			if (node == null) {
				return null;
			}
			// cmp < 0 means the node sorts before key, so the search goes right through next.
			int cmp = valueComparator.compare(node.value, key);
			if (cmp == 0) {
				return node.value;
			}
			if (cmp < 0) {
				node = node.next;
				continue;
			}
			node = node.prev;
		}
	}
	public final Object getAt(int index) {
		if (this.root != null && index >= 0) {
			// position is 1-based, and leftSize counts the left subtree plus the node itself. E.g.
			// index 2 with a left subtree of 2 gives leftSize 3 = position, so the node is
			// returned; out-of-range indexes return null.
			int position = index + 1;
			if (position <= this.root.getCount()) {
				TreeNode node = this.root;
				while (true) {
					int leftSize;
					if (node.prev != null) {
						leftSize = node.prev.getCount() + 1;
					} else {
						leftSize = 1;
					}
					if (leftSize == position) {
						return node.value;
					}
					if (position < leftSize) {
						node = node.prev;
						continue;
					}
					position -= leftSize;
					node = node.next;
				}
			}
		}
		return null;
	}
	public final TreeIterator iterator() {
		return new TreeIterator(this);
	}
}
