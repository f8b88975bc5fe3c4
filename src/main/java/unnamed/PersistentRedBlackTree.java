/*
 * Keeps values ordered in a binary tree whose nodes carry subtree counts, and lets callers take
 * snapshots that later edits must not disturb. Each edit first walks into a PathCursor (searchPath
 * for put, findIndex for removal), recording the root-to-node path, its depth and the key's rank.
 * While snapshotCount is above zero, copyPath and cloneChild swap in new nodes on that path, and
 * next to it, before anything is written. Balance is then restored by red-black style recoloring
 * and rotations, with isActive in the role of red, and rotations recompute counts.
 */
package unnamed;

public final class PersistentRedBlackTree extends Tree {
    /**
     * Snapshots taken and not yet released; any value above zero makes edits copy nodes before
     * writing them.
     */
    public int snapshotCount = 0;

    public PersistentRedBlackTree(ValueComparator comparator) {
        super(comparator);
    }

    /**
     * The live tree then starts from a new node built from the old root, so its later writes begin
     * at a node other than the root in place when snap was built.
     */
    public final synchronized Tree snapshot() {
        snapshotCount++;
        Tree snap = new Tree(this);
        if (root != null) {
            root = new TreeNode(root);
        }
        return snap;
    }

    public final synchronized void restoreFrom(Tree other) {
        // With one snapshot outstanding, or an empty one, its root is adopted as is; otherwise the
        // live tree takes a new node built from it. snapshotCount is left unchanged here; release()
        // lowers it.
        root = snapshotCount == 1 || other.root == null ? other.root : new TreeNode(other.root);
        other.close();
    }

    /**
     * Call once per released snapshot; at zero, edits write nodes in place again.
     */
    public final synchronized void release() {
        snapshotCount--;
    }

    public final void close() {
        // no-op for persistent tree
    }

    /**
     * Returns the value stored under key, or null when key is absent.
     */
    public final Object removeValue(PathCursor cursor, Object key) {
        return removeAt(cursor, findIndex(cursor, key));
    }

    /**
     * Removes only when the stored value is the same instance as key (reference comparison);
     * returns false otherwise or when key is absent.
     */
    public final boolean removeEntry(PathCursor cursor, Object key) {
        int index = findIndex(cursor, key);
        if (index == -1 || cursor.nodes[index].value != key) {
            return false;
        }
        removeAt(cursor, index);
        return true;
    }

    /**
     * cursor.depth marks the node actually unlinked, which has at most one child; i marks the node
     * whose value is returned, either that same node or a two-child node whose value is
     * overwritten by its successor's.
     */
    private Object removeAt(PathCursor cursor, int i) {
        TreeNode[] nodes = cursor.nodes;
        int top = cursor.depth;
        if (i == -1) {
            return null;
        }

        // The whole path is copied before any count or link changes, so no write reaches a node
        // shared with a snapshot.
        if (snapshotCount > 0) {
            copyPath(nodes, top);
        }
        // Each ancestor of the unlinked node loses one from its count.
        decrementPath(nodes, top - 1);

        TreeNode replacement = null;
        TreeNode removed = nodes[top];
        TreeNode target = nodes[i];

        // The single child, if any, takes the unlinked node's place; with snapshots live it is
        // cloned first, because it moves and may be marked at the end of rebalanceAfterRemove.
        if (removed.prev != null) {
            replacement = snapshotCount == 0 ? removed.prev : cloneChild(removed, removed.prev);
        } else if (removed.next != null) {
            replacement = snapshotCount == 0 ? removed.next : cloneChild(removed, removed.next);
        }
        // nodes[top] becomes the replacement, possibly null, so rebalanceAfterRemove starts from
        // it.
        if (top == 0) {
            root = replacement;
            nodes[0] = replacement;
        } else {
            TreeNode parent = nodes[top - 1];
            if (removed == parent.prev) {
                parent.prev = replacement;
            } else {
                parent.next = replacement;
            }
            nodes[top] = replacement;
        }
        Object value = target.value;
        // Two-child case: the successor's value moves into the target node, so the target's old
        // value is returned while the successor's node is the one unlinked.
        if (removed != target) {
            target.value = removed.value;
        }
        if (!removed.isActive()) {
            rebalanceAfterRemove(nodes, top);
        }
        removed.unlink();
        return value;
    }

    /**
     * parent and grandparent live in variables because rotations change links that the nodes array
     * no longer matches. Example: after the sibling rotation, the sibling becomes grandparent and
     * top rises by one; a later step up lowers top again, so nodes[top - 2] once more yields the
     * original grandparent.
     */
    private void rebalanceAfterRemove(TreeNode[] nodes, int top) {
        TreeNode node = nodes[top];
        TreeNode parent = top >= 1 ? nodes[top - 1] : null;
        TreeNode grandparent = top >= 2 ? nodes[top - 2] : null;

        while (node != this.root && !isActive(node)) {
            TreeNode sibling;
            if (node == getLeft(parent)) {
                sibling = getRight(parent);
                // Active sibling: it is marked, parent cleared, and parent rotated down, then the
                // sibling is reread; node sits one level deeper, hence ++top.
                if (isActive(sibling)) {
                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                    }

                    setFlag(sibling, false);
                    setFlag(parent, true);
                    this.rotateLeft(parent, grandparent);
                    grandparent = sibling;
                    sibling = getRight(parent);
                    ++top;
                }

                // Both of the sibling's children inactive: clearing the sibling's mark moves the
                // repair up to parent.
                if (!isActive(getLeft(sibling)) && !isActive(getRight(sibling))) {
                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                    }

                    setFlag(sibling, true);
                    node = parent;
                    parent = grandparent;
                    --top;
                    grandparent = top >= 2 ? nodes[top - 2] : null;
                } else {
                    // Only the near child is active: a rotation at the sibling comes first, and
                    // both the sibling and that child are cloned because both change.
                    if (!isActive(getRight(sibling))) {
                        if (this.snapshotCount > 0) {
                            sibling = cloneChild(parent, sibling);
                            sibling.prev = cloneChild(sibling, sibling.prev);
                        }

                        setFlag(getLeft(sibling), false);
                        setFlag(sibling, true);
                        this.rotateRight(sibling, parent);
                        sibling = getRight(parent);
                    }

                    // Last case: the sibling takes parent's flag, parent and the far child are
                    // marked, and one rotation at parent ends the repair; node = root ends the
                    // loop so the root gets marked.
                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                        sibling.next = cloneChild(sibling, sibling.next);
                    }

                    setFlag(sibling, isActive(parent));
                    setFlag(parent, false);
                    setFlag(getRight(sibling), false);
                    this.rotateLeft(parent, grandparent);
                    node = this.root;
                    break;
                }
            } else {
                sibling = getLeft(parent);
                if (isActive(sibling)) {
                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                    }

                    setFlag(sibling, false);
                    setFlag(parent, true);
                    this.rotateRight(parent, grandparent);
                    grandparent = sibling;
                    sibling = getLeft(parent);
                    ++top;
                }

                if (!isActive(getRight(sibling)) && !isActive(getLeft(sibling))) {
                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                    }

                    setFlag(sibling, true);
                    node = parent;
                    parent = grandparent;
                    --top;
                    grandparent = top >= 2 ? nodes[top - 2] : null;
                } else {
                    if (!isActive(getLeft(sibling))) {
                        if (this.snapshotCount > 0) {
                            sibling = cloneChild(parent, sibling);
                            sibling.next = cloneChild(sibling, sibling.next);
                        }

                        setFlag(getRight(sibling), false);
                        setFlag(sibling, true);
                        this.rotateLeft(sibling, parent);
                        sibling = getLeft(parent);
                    }

                    if (this.snapshotCount > 0) {
                        sibling = cloneChild(parent, sibling);
                        sibling.prev = cloneChild(sibling, sibling.prev);
                    }

                    setFlag(sibling, isActive(parent));
                    setFlag(parent, false);
                    setFlag(getLeft(sibling), false);
                    this.rotateRight(parent, grandparent);
                    node = this.root;
                    break;
                }
            }
        }

        // Marks the node the loop stopped at, the root or an active node.
        setFlag(node, false);
    }

    /**
     * Returns the replaced value for an equal key, otherwise null. cmp compares node.value with
     * the key, so below zero puts the new value on the right.
     */
    public final Object put(PathCursor cursor, Object valueToStore) {
        int cmp = searchPath(cursor, valueToStore);
        TreeNode[] nodes = cursor.nodes;
        int top;

        // depth -1 means an empty tree; the new root is marked at once.
        if ((top = cursor.depth) == -1) {
            root = new TreeNode(valueToStore);
            root.setMark();
            return null;
        }

        if (snapshotCount > 0) {
            copyPath(nodes, top);
        }
        // Equal key: only the value changes, so counts and balance stay as they are.
        if (cmp == 0) {
            Object replaced = nodes[top].value;
            nodes[top].value = valueToStore;
            return replaced;
        }

        // Every path node, the new node's parent included, gains one in its count.
        incrementPath(nodes, top);

        TreeNode node = nodes[top];
        TreeNode parent = top >= 1 ? nodes[top - 1] : null;
        TreeNode added;
        if (cmp < 0) {
            added = node.next = new TreeNode(valueToStore);
        } else {
            added = node.prev = new TreeNode(valueToStore);
        }

        TreeNode child = added;
        TreeNode uncle;

        // node starts as the new node's parent and parent as its grandparent; repair goes on while
        // node is active and below the root.
        while (true) {
            while (top > 0 && node.isActive()) {
                if (node == getLeft(parent)) {
                    uncle = getRight(parent);
                    // Active uncle: all three are recolored and the check moves two levels up; the
                    // uncle is cloned because it lies off the copied path.
                    if (isActive(uncle)) {
                        if (snapshotCount > 0) {
                            uncle = cloneChild(parent, uncle);
                        }
                        setFlag(node, false);
                        setFlag(uncle, false);
                        setFlag(parent, true);
                        top -= 2;
                        child = parent;
                        node = top >= 0 ? nodes[top] : null;
                        parent = top >= 1 ? nodes[top - 1] : null;
                    } else {
                        // Inner child: a rotation at node first moves it to the outer side, then
                        // one rotation at the grandparent finishes.
                        if (child == getRight(node)) {
                            this.rotateLeft(node, parent);
                            node = child;
                        }

                        setFlag(node, false);
                        setFlag(parent, true);
                        if (parent != null) {
                            this.rotateRight(parent, top >= 2 ? nodes[top - 2] : null);
                        }
                        break;
                    }
                } else {
                    uncle = getLeft(parent);
                    if (isActive(uncle)) {
                        if (snapshotCount > 0) {
                            uncle = cloneChild(parent, uncle);
                        }
                        setFlag(node, false);
                        setFlag(uncle, false);
                        setFlag(parent, true);
                        top -= 2;
                        child = parent;
                        node = top >= 0 ? nodes[top] : null;
                        parent = top >= 1 ? nodes[top - 1] : null;
                    } else {
                        if (child == getLeft(node)) {
                            this.rotateRight(node, parent);
                            node = child;
                        }

                        setFlag(node, false);
                        setFlag(parent, true);
                        if (parent != null) {
                            this.rotateLeft(parent, top >= 2 ? nodes[top - 2] : null);
                        }
                        break;
                    }
                }
            }

            // The root may have had its mark cleared by recoloring, so it is marked again.
            this.root.setMark();
            return null;
        }
    }

    /**
     * node's right link now holds pivot's former left subtree, so it inherits pivot's left-pending
     * flag, while pivot's left link now points to node and is cleared. pivot takes node's old
     * count first, then node is recounted: node 5, pivot 3 with children of 1 each, node.prev 1
     * gives node 1+1+1 = 3 and pivot 5.
     */
    private void rotateLeft(TreeNode node, TreeNode parent) {
        TreeNode pivot = node.next;
        node.next = pivot.prev;
        pivot.prev = node;
        node.setRightPending(pivot.isLeftPending());
        pivot.clearLeftPending();
        if (parent == null) {
            this.root = pivot;
        } else if (parent.next == node) {
            parent.next = pivot;
        } else {
            parent.prev = pivot;
        }

        pivot.setCount(node.getCount());
        node.setCount(1 + (node.prev == null ? 0 : node.prev.getCount()) + (node.next == null ? 0 : node.next.getCount()));
    }

    /**
     * Mirror of rotateLeft: pivot's right-pending flag becomes node's left-pending flag.
     */
    private void rotateRight(TreeNode node, TreeNode parent) {
        TreeNode pivot = node.prev;
        node.prev = pivot.next;
        pivot.next = node;
        node.setLeftPending(pivot.isRightPending());
        pivot.clearRightPending();
        if (parent == null) {
            this.root = pivot;
        } else if (parent.prev == node) {
            parent.prev = pivot;
        } else {
            parent.next = pivot;
        }

        pivot.setCount(node.getCount());
        node.setCount(1 + (node.prev == null ? 0 : node.prev.getCount()) + (node.next == null ? 0 : node.next.getCount()));
    }

    /**
     * before holds the rank of the last node found below key. Example: root 10 with 3 nodes on its
     * left, key 15: before becomes -1+3+1 = 3, a left turn at 20 then finds null, so position is
     * 4. Returns 0 on a match, else the last comparison.
     */
    private int searchPath(PathCursor cursor, Object key) {
        int cmp = -1;
        int depth = -1;
        int before = -1;
        int last;

        for (TreeNode node = this.root; node != null; node = cmp < 0 ? node.next : node.prev) {
            cursor.nodes[++depth] = node;
            cmp = this.comparator.compare(node.value, key);
            if (cmp == 0) {
                cursor.depth = depth;
                last = node.prev == null ? before : before + node.prev.getCount();
                cursor.position = last + 1;
                return 0;
            }

            if (cmp < 0) {
                before = node.prev == null ? before + 1 : before + node.prev.getCount() + 1;
            }
        }

        cursor.depth = depth;
        cursor.position = before + 1;
        return cmp;
    }

    /**
     * Returns the path index of the matching node, or -1 when absent, leaving cursor.depth
     * untouched. before starts at 0 here, so position is before plus the left count. cursor.depth
     * always ends on a node with at most one child, ready for removeAt.
     */
    private int findIndex(PathCursor cursor, Object key) {
        int cmp = -1;
        int depth = -1;
        int before = 0;
        TreeNode node;
        for (node = this.root; node != null; node = cmp < 0 ? node.next : node.prev) {
            cursor.nodes[++depth] = node;
            cmp = this.comparator.compare(node.value, key);
            if (cmp == 0) {
                cursor.position = node.prev == null ? before : before + node.prev.getCount();
                break;
            }
            if (cmp < 0) {
                before = node.prev == null ? before + 1 : before + node.prev.getCount() + 1;
            }
        }

        if (cmp != 0) {
            return -1;
        } else {
            TreeNode successor;
            // A node with two children is not unlinked itself; the path goes on to its successor,
            // the leftmost node of its right subtree.
            if (node.prev != null && node.next != null) {
                // the found node keeps its index; the path continues down to its in-order successor
                int found = depth;
                successor = node.next;

                for (cursor.nodes[++depth] = successor; successor.prev != null; cursor.nodes[++depth] = successor) {
                    successor = successor.prev;
                }

                cursor.depth = depth;
                return found;
            } else {
                cursor.depth = depth;
                return depth;
            }
        }
    }

    private static boolean isActive(TreeNode node) {
        return node == null ? false : node.isActive();
    }

    /**
     * true clears the mark, false sets it; null is ignored.
     */
    private static void setFlag(TreeNode node, boolean flag) {
        if (node != null) {
            if (flag) {
                node.clearMark();
            } else {
                node.setMark();
            }
        }
    }

    private static TreeNode getLeft(TreeNode node) {
        return node == null ? null : node.prev;
    }

    private static TreeNode getRight(TreeNode node) {
        return node == null ? null : node.next;
    }

    /**
     * Returns the node now at child's place under parent. The first write through a child still
     * pending (isLeftPending for prev, isRightPending for next) swaps in a new node and clears the
     * flag, so later writes in the same version reuse it. Null stays null.
     */
    private static TreeNode cloneChild(TreeNode parent, TreeNode child) {
        if (child == null) {
            return null;
        } else if (child == parent.prev) {
            if (parent.isLeftPending()) {
                parent.clearLeftPending();
                parent.prev = new TreeNode(child);
                return parent.prev;
            } else {
                return child;
            }
        } else if (parent.isRightPending()) {
            parent.clearRightPending();
            parent.next = new TreeNode(child);
            return parent.next;
        } else {
            return child;
        }
    }

    /**
     * nodes[0] stays as is; each later entry becomes what cloneChild returns under its already
     * replaced parent, so the path ends up made of nodes this version may write.
     */
    private static void copyPath(TreeNode[] nodes, int top) {
        int index = 0;

        while(++index <= top) {
            TreeNode parent = nodes[index - 1];
            TreeNode child = nodes[index];
            nodes[index] = cloneChild(parent, child);
        }
    }

    private static void incrementPath(TreeNode[] nodes, int top) {
        while(top >= 0) {
            nodes[top].increment();
            --top;
        }
    }

    private static void decrementPath(TreeNode[] nodes, int top) {
        while(top >= 0) {
            nodes[top].decrement();
            --top;
        }
    }
}
