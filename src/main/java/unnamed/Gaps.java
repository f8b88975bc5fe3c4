package unnamed;

/**
 * Holder of Gap, a cursor that lives in an operation log's entries.
 */
public final class Gaps {

    /**
     * A cursor in the entries list. It uses up no log units; TimelineEditor.walk sets its
     * duration as it passes.
     */
    public static final class Gap extends DListIterator implements Sequencer {
        public long duration;

        public Gap(LinkedNode node, DoublyLinkedList list) {
            super(node, list);
        }

        public final long getLength() {
            return 0;
        }

        public final void addListener(OperationLog listener) {
        }

        public final void removeListener(OperationLog listener) {
        }

        public final void setLength(long length) {
            throw new Error("prevGapWasRemoved() should never be called");
        }

        public final void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
