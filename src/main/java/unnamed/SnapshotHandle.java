package unnamed;

/**
 * A snapshot of one table that can be taken again in place.
 */
public final class SnapshotHandle {
    public Tree tree;

    public SnapshotHandle(Tree tree) {
        this.tree = tree;
    }

    /**
     * Replaces the held snapshot with a fresh one of the same table and releases the old one.
     */
    public final synchronized void refresh() {
        Tree old = this.tree;
        this.tree = old.owner.snapshot();
        old.close();
    }
}
