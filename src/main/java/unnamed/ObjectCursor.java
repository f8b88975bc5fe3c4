package unnamed;

/**
 * A cursor over one segment's log entries that plays them back as messages: a row as
 * visitValue, a pair as visitSkip. Replaying them through a TimelineEditor rebuilds the segment.
 */
public final class ObjectCursor extends DListIterator {

    /**
     * Starts before the log's first entry.
     */
    public ObjectCursor(OperationLog log) {
        super(log.entries.next, log.entries);
    }

    /**
     * Plays at most max entries; other cursors in the list are stepped over.
     */
    public final void walk(Visitor visitor, int max) {
        while (max > 0 && !isAtEnd()) {
            LinkedNode node = next();
            if (node instanceof ObjectNode) {
                visitor.visitValue(((ObjectNode) node).value);
                --max;
            } else if (node instanceof LongPair) {
                visitor.visitSkip((LongPair) node);
                --max;
            }
        }
    }

    public final void finish() {
        unlink();
    }
}
