package unnamed;

/**
 * Root-to-node path of a tree walk. depth is the index of the last node in nodes (-1 when
 * empty); position is the rank that the last search or removal found.
 */
public final class PathCursor {
    // A red-black tree with an int size is at most 62 levels deep.
    public final TreeNode[] nodes;
    public int depth;
    public int position;

    public PathCursor() {
        this.nodes = new TreeNode[64];
        this.depth = -1;
    }
}
