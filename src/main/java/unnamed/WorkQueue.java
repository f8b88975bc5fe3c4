/*
 * Collects entries of one to four objects in a ChunkedQueue under this queue's lock and lets
 * Drainer readers replay them. count rises by one per entry, not per object, and a new Drainer
 * takes seen equal to count, so pendingCount is the number of entries added since. Draining takes
 * each entry's first object as a Persistable, which pulls the rest of its entry through the
 * drainer's next.
 */
package unnamed;

public final class WorkQueue implements ItemSink {

    public ChunkedQueue queue;

    /**
     * Entry count, read by drainers under the same lock to work out their backlog.
     */
    public int count;

    /**
     * Only cleared here; wakeWaiters calls notifyAll only while it is true.
     */
    public boolean waiting;

    public WorkQueue() {
        this.queue = new ChunkedQueue();
    }

    /**
     * Called only from the synchronized add methods, so notifyAll runs while this object's monitor
     * is held.
     */
    private void wakeWaiters() {
        if (this.waiting) {
            this.waiting = false;
            notifyAll();
        }
    }

    // --- Append one entry to the action list ---
    public final synchronized void add(Object obj1) {
        this.queue.add(obj1);
        this.count++;
        wakeWaiters();
    }

    // --- Append one entry of two objects ---
    public final synchronized void add(Object obj1, Object obj2) {
        // An entry's objects go in back to back under the lock, and count rises only after all of
        // them, so a drainer never counts a half-written entry.
        this.queue.add(obj1);
        this.queue.add(obj2);
        this.count++;
        wakeWaiters();
    }

    // --- Append one entry of three objects ---
    public final synchronized void add(Object obj1, Object obj2, Object obj3) {
        this.queue.add(obj1);
        this.queue.add(obj2);
        this.queue.add(obj3);
        this.count++;
        wakeWaiters();
    }

    // --- Append one entry of four objects ---
    public final synchronized void add(Object obj1, Object obj2, Object obj3, Object obj4) {
        this.queue.add(obj1);
        this.queue.add(obj2);
        this.queue.add(obj3);
        this.queue.add(obj4);
        this.count++;
        wakeWaiters();
    }

    public final Drainer createDrainer() {
        return new DrainerImpl();
    }

    private final class DrainerImpl extends Drainer {

        public final void drain(Visitor vis, int max) {
            this.drain(vis, max, null);
        }

        // --- Process pending entries ---
        // Applies up to max pending entries to the visitor. When a callback drainer is given,
        // it is moved to this drainer's position after each sync marker entry.
        public final void drain(Visitor vis, int max, Drainer cb) {
            int remaining;
            while (max > 0 && (remaining = this.pendingCount()) != 0) {
                // If isLess holds the whole backlog runs and max keeps the rest, so with 2 pending
                // and max 3 the outer loop rechecks with max 1 for entries added meanwhile;
                // otherwise this pass is cut to max.
                if (SignedCompare.isLess(remaining, max)) {
                    max -= remaining;
                } else {
                    remaining = max;
                    max = 0;
                }
                while (remaining-- != 0) {
                    // applyTo reads the entry's further objects through this drainer's next,
                    // leaving the cursor at the following entry.
                    Persistable val = (Persistable) this.cursor.next();
                    val.applyTo(vis, this);
                    // seen advances once per entry, matching count's per-entry increments.
                    this.seen++;
                    if (cb != null && val instanceof SyncMarker) {
                        // cb takes this drainer's cursor and seen, so it resumes just after the
                        // marker.
                        cb.copyFrom(this);
                    }
                }
            }
        }
    }

    public abstract class Drainer extends LinkedNode implements ValueSupplier {

        public int seen;

        public abstract void drain(Visitor vis, int max);

        public abstract void drain(Visitor vis, int max, Drainer cb);

        public ChunkedQueue.NodeCursor cursor;

        public Drainer() {
            // Cursor and seen are taken together under the lock, so pendingCount starts at zero
            // and counts only entries added after this point.
            synchronized (WorkQueue.this) {
                this.cursor = WorkQueue.this.queue.iterator();
                this.seen = WorkQueue.this.count;
            }
        }

        public final void copyFrom(Drainer cp) {
            this.cursor.copyFrom(cp.cursor);
            this.seen = cp.seen;
        }

        public final int pendingCount() {
            synchronized (WorkQueue.this) {
                return WorkQueue.this.count - this.seen;
            }
        }

        /**
         * Not synchronized; Persistable.applyTo calls it to read an entry's objects after the
         * first.
         */
        public final Object next() {
            return this.cursor.next();
        }
    }
}
