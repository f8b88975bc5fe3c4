package unnamed;

public abstract class Block extends Bounds {
    public Block parent;
    public int[] matrix = new int[6];
    public boolean needsUpdate, childNeedsUpdate, changed, childChanged;

    public void reset() {
        // Entries 2 and 3 (the scales) reset to 65536, and the other four reset to 0.
        matrix[3] = matrix[2] = 65536;
        matrix[1] = matrix[0] = 0;
        matrix[5] = matrix[4] = 0;
    }

    /**
     * Marking a block for update sets childNeedsUpdate on every ancestor. The recursion
     * runs as deep as the chain of parents.
     */
    public final void markNeedsUpdate() {
        needsUpdate = true;
        propagateNeedsUpdate();
    }

    public void visit(Bounds v) {
        // Only changed blocks are passed to the visitor.
        if (changed)
            v.unionWith(this);
    }

    public final void markChanged() {
        // childChanged is likewise set on every ancestor.
        changed = true;
        propagateChanged();
    }

    private void propagateNeedsUpdate() {
        if (parent != null) {
            parent.childNeedsUpdate = true;
            parent.propagateNeedsUpdate();
        }
    }

    private void propagateChanged() {
        if (parent != null) {
            parent.childChanged = true;
            parent.propagateChanged();
        }
    }

    public abstract void update(SceneVisitor h);

    public abstract void sweep(SceneVisitor h);
}
