package unnamed;

/**
 * A run in an operation log: its length in log units, and endCount, the log count it ends at.
 * The pair sits in OperationLog.entries itself; link is a separate node for OperationLog.history.
 */
public final class LongPair extends LinkedNode implements Sequencer {
    public long length;
    public long endCount;
    public final LinkedNode link;

    /**
     * A pair one unit long, ending at endCount.
     */
    public LongPair(long endCount) {
        this(1L, endCount);
    }

    public LongPair(long length, long endCount) {
        this.length = length;
        this.endCount = endCount;
        this.link = new LinkedNode() {
        };
    }

    /**
     * Returns an unlinked copy with a fresh link. Decoded pairs can be shared by several
     * drainers, so the caller links and changes only the copy.
     */
    public final LongPair unwrap() {
        return new LongPair(this.length, this.endCount);
    }

    /**
     * Folds other, which ends at the same count, into this pair.
     */
    public final void merge(LongPair other) {
        this.length += other.length;
    }

    public final long getLength() {
        return this.length;
    }

    public final void addListener(OperationLog listener) {
    }

    public final void removeListener(OperationLog listener) {
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final void setDuration(long duration) {
        this.endCount = duration;
    }

    public final String toString() {
        return "p(" + this.length + "," + this.endCount + ")";
    }
}
