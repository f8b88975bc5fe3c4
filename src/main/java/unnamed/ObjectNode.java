/*
 * Wraps one value in a linked node that always counts as length one. Listener calls are ignored,
 * and any attempt to change its length or duration throws an Error.
 */
package unnamed;

/**
 * Linked node holding a single value; its length is always one.
 */

public final class ObjectNode extends LinkedNode implements Sequencer {
    public Object value;

    public ObjectNode(Object value) {
        this.value = value;
    }

    public final long getLength() {
        return 1;
    }

    public final void addListener(OperationLog history) {
    }

    public final void removeListener(OperationLog history) {
    }

    public final void setLength(long length) {
        throw new Error("prevGapWasRemoved() should never be called");
    }

    public final void setDuration(long duration) {
        throw new Error("prevGapWasRemoved() should never be called");
    }

    /**
     * A null value makes this throw NullPointerException.
     */
    public final String toString() {
        return value.toString();
    }
}
