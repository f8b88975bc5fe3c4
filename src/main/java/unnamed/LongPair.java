package unnamed;

/**
 * A run in an operation log: first is its length in log units, second the log count it ends at.
 * The pair sits in OperationLog.entries itself; link is a separate node for OperationLog.history.
 */
public final class LongPair extends LinkedNode implements Sequencer {
    public long first;
    public long second;
    public final LinkedNode link;

    /**
     * A pair one unit long, ending at second.
     */
    public LongPair(long second) {
        this(1L, second);
    }

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
        this.link = new LinkedNode() {
        };
    }

    /**
     * Returns an unlinked copy with a fresh link. Decoded pairs can be shared by several
     * drainers, so the caller links and changes only the copy.
     */
    public final LongPair unwrap() {
        return new LongPair(this.first, this.second);
    }

    /**
     * Folds other, which ends at the same count, into this pair.
     */
    public final void merge(LongPair other) {
        this.first += other.first;
    }

    public final long getLength() {
        return this.first;
    }

    public final void addListener(OperationLog listener) {
    }

    public final void removeListener(OperationLog listener) {
    }

    public final void setLength(long length) {
        this.first = length;
    }

    public final void setDuration(long duration) {
        this.second = duration;
    }

    public final String toString() {
        return "p(" + this.first + "," + this.second + ")";
    }
}
