package unnamed;

/**
 * Applies edits to the cursor and operation log of the active segment,
 * merging a pair into the following pair where both end at the same value.
 */

public class TimelineEditor extends NoOpVisitor {
    public ObservableTable.SegmentView[] segments;
    public ObservableTable.ProbeView currentCursor;
    public OperationLog history;

    /**
     * Sometimes we need to create and store an  {@link ObjectNode} for comparison
     * only, in which case we store it in this node instead of instantiating anew.
     */
    public ObjectNode probe;

    public TimelineEditor(ObservableTable.SegmentView[] branches) {
        this.segments = branches;
        // Editing starts on segment 0, so the array must not be empty.
        this.currentCursor = branches[0].openProbe();
        this.history = branches[0].journal();
        this.probe = new ObjectNode(null);
    }

    /**
     * The segments, as StreamWriter writes them.
     */
    public final ItemGroup[] getSegments() {
        return segments;
    }

    public void flush() {
    }

    public void visitMatrix(int[][] matrix) {
    }

    public final synchronized void visitCount(int cnt) {
        // cnt must be a valid segment index. All later edits go to this segment's cursor and log.
        currentCursor = segments[cnt].openProbe();
        history = segments[cnt].journal();
    }

    public final synchronized void visitValue(Object value) {
        ObjectNode val = new ObjectNode(value);
        currentCursor.put(val);
        history.recordInsert(val);
    }

    /**
     * Merges the given pair into the node following the given node if that node
     * is a pair with the same second value.
     */

    private static boolean tryMerge(LinkedNode node, LongPair pair) {
        LinkedNode node2;
        LongPair next;
        // A merge happens only when the next node is a pair with an equal second value. On false
        // the callers unlink the pair themselves and walk.
        if ((node2 = DListIterator.findNextNode(node)) instanceof LongPair) {
            if ((next = (LongPair) node2).second == pair.second) {
                next.merge(pair);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the log's count if the given pair is the last entry.
     */

    private void syncHead(LongPair edge) {
        if (DListIterator.findNextNode(edge) == history.entries) {
            history.count = edge.second;
        }
    }

    public final synchronized void visitEntry(LongPair pair, Object value) {
        ObjectNode patch;
        pair = pair.unwrap();
        history.history.addLast(pair.link);
        // The shared probe lets find() compare by value without a new node per lookup.
        probe.value = value;
        if (!tryMerge(patch = currentCursor.find(probe), pair)) {
            history.entries.insertAfter(pair, patch);
            // This walks forward over pair.first units, discarding as it goes. Every gap passed
            // gets pair.second as its duration.
            walk(pair.next, pair.first, true, pair.second);
        }
        syncHead(pair);
    }

    public final synchronized void visitEntryPair(LongPair pair, Object key, Object value) {
        ObjectNode patch;
        ObjectNode insertion;
        pair = pair.unwrap();
        // The value is logged before pair.second is set, so pair.second takes the count that
        // includes this insertion.
        insertion = new ObjectNode(value);
        currentCursor.put(insertion);
        history.recordInsert(insertion);
        pair.second = history.count;
        history.history.addLast(pair.link);
        probe.value = key;

        if (!tryMerge(patch = currentCursor.find(probe), pair)) {
            history.entries.insertAfter(pair, patch);
            walk(pair.next, pair.first, true, pair.second);
        }
    }

    public final synchronized void visitUpdate(LongPair pair, Object value) {
        pair = pair.unwrap();
        ObjectNode insertion = new ObjectNode(value);
        currentCursor.put(insertion);
        history.recordInsert(insertion);
        pair.second = history.count;
        history.history.addLast(pair.link);

        // The merge is tried against the node after the log head, not after a found cursor node.
        if (!tryMerge(history.entries, pair)) {
            history.entries.addFirst(pair);
            walk(pair.next, pair.first, true, pair.second);
        }
    }

    public final synchronized void visitKey(LongPair pair) {
        pair = pair.unwrap();
        history.history.addLast(pair.link);
        if (!tryMerge(history.entries, pair)) {
            history.entries.addFirst(pair);
            // No walk is needed when nothing follows the pair.
            if (history.entries != DListIterator.findNextNode(pair)) {
                walk(pair.next, pair.first, true, pair.second);
            }
        }
        syncHead(pair);
    }

    public final synchronized void visitRemove(LongPair pair) {
        pair = pair.unwrap();
        history.history.addLast(pair.link);
        history.entries.addLast(pair);
        // This walks backward. Example: count 10, first 2, second 5 gives remaining 7 and a gap
        // duration of 3, then count becomes 5.
        long totalChange = pair.second - pair.first;
        long value = history.count + pair.first - pair.second;
        walk(pair.prev, value, false, totalChange);
        history.count = pair.second;
    }

    public final synchronized void visitLookup(LongPair pair) {
        pair = pair.unwrap();
        history.history.addLast(pair.link);
        history.entries.addLast(pair);
        // When the pair was the first entry nothing lies behind it. Otherwise gaps passed get
        // duration 0.
        if (DListIterator.findPrevNode(pair) != history.entries) {
            walk(pair.prev, history.count, false, 0);
        }
        history.count = pair.second;
    }

    public final synchronized void visitSkip(LongPair pair) {
        pair = pair.unwrap();
        // A skip neither selects the pair's node nor walks. It only adds pair.first to the count.
        history.entries.addLast(pair);
        history.count += pair.first;
    }

    /**
     * Walks from the given node until the given length is used up, unlinking
     * pairs and objects on the way and setting the duration of gaps met.
     */

    private void walk(LinkedNode startNode, long remaining, boolean forward,
                      long value) {
        // Pairs use up their first value and objects use up 1. Gaps use up nothing. The loop ends
        // at exactly zero or at a node of any other type.
        while (remaining != 0) {
            LinkedNode next;
            if (startNode instanceof LongPair) {
                LongPair dnode = (LongPair) startNode;
                remaining -= dnode.first;
                next = forward ? dnode.next : dnode.prev;
                // The unlink happens only while still linked, so a node already removed is not
                // unlinked twice.
                if (dnode.link.isLinked()) {
                    history.history.remove(dnode.link);
                }
                history.entries.remove(dnode);
            } else if (startNode instanceof ObjectNode) {
                ObjectNode onode = (ObjectNode) startNode;
                remaining -= onode.getLength();
                next = forward ? onode.next : onode.prev;
                history.entries.remove(onode);
                // Objects passed leave the table through the cursor as well as being unlinked
                // from the log.
                currentCursor.remove(onode);
            } else if (startNode instanceof Gaps.Gap) {
                Gaps.Gap gnode = (Gaps.Gap) startNode;
                gnode.duration = value;
                next = forward ? gnode.next : gnode.prev;
            } else {
                return;
            }
            startNode = next;
        }
    }
}
