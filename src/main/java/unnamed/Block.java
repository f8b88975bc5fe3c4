package unnamed;

public abstract class Block extends Bounds {
    public Block parent;
    public int[] matrix = new int[6];
    public boolean flagA, flagB, flagC, flagD;

    public void reset() {
        // Entries 2 and 3 (the scales) reset to 65536, and the other four reset to 0.
        matrix[3] = matrix[2] = 65536;
        matrix[1] = matrix[0] = 0;
        matrix[5] = matrix[4] = 0;
    }

    /**
     * Marking a block dirty sets flagB on every ancestor. The recursion runs as deep as
     * the chain of parents.
     */
    public final void markDirty() {
        flagA = true;
        propagateDirty();
    }

    public void visit(Bounds v) {
        // Only removed blocks are passed to the visitor.
        if (flagC)
            v.unionWith(this);
    }

    public final void markRemoved() {
        // flagD is likewise set on every ancestor.
        flagC = true;
        propagateRemoved();
    }

    private void propagateDirty() {
        if (parent != null) {
            parent.flagB = true;
            parent.propagateDirty();
        }
    }

    private void propagateRemoved() {
        if (parent != null) {
            parent.flagD = true;
            parent.propagateRemoved();
        }
    }

    public abstract void update(SceneVisitor h);

    public abstract void sweep(SceneVisitor h);
}
