/*
 * Serializes a Job to a DataOutput, acting as the job's visitor and as the argument source for
 * codecs. execute passes itself to job.accept and then blocks in waitForDone until visit, possibly
 * on another thread, sets done. The monitor on this and the volatile flags done, started and
 * failed coordinate the two sides. visit writes the timestamps, then the SelectAllSerializer
 * output, then each ItemGroup as a count marker followed by its journal walked through the visit
 * methods. Every visit method goes through dispatch, which loads up to three arguments for a
 * codec's writeState to pull with next().
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class StreamWriter implements ValueSupplier, Visitor, JobVisitor {
    private DataOutput out;
    private Object[] args;
    private int index;
    private volatile boolean done, started;
    public volatile boolean failed;

    public StreamWriter(DataOutput out) {
        this.done = false;
        this.started = false;
        this.failed = false;
        this.out = out;
        this.args = new Object[3];
        // Starting index at 3 marks the argument slots as empty, so next() throws until dispatch
        // loads them.
        this.index = 3;
    }

    public final void execute(Job job) {
        job.accept(this);
        // execute returns whether or not writing worked; success is reported only by failed being
        // false.
        this.waitForDone();
    }

    private void waitForDone() {
        // The five-second limit applies only until visit begins. After started is set, the
        // caller waits for as long as writing takes.
        long deadline = System.currentTimeMillis() + 5000L;
        // wait(5000) wakes up at least every five seconds to recheck the deadline, and the notify
        // in visit wakes it sooner.
        synchronized (this) {
            while (!this.done) {
                try {
                    this.wait(5000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and sets failed, so the caller doesn't count the
                    // write as done.
                    this.failed = true;
                    return;
                }

                if (!this.started && System.currentTimeMillis() > deadline) {
                    this.failed = true;
                    return;
                }
            }

        }
    }

    public final void visit(Job job) {
        synchronized (this) {
            // failed is tested and started is set under the same lock that waitForDone holds when
            // it gives up, so either the waiter quits first and nothing is written, or started
            // wins and the deadline stops applying.
            if (this.failed) {
                return;
            }

            this.started = true;
        }

        try {
            long[] timestamps = job.getTimestamps();
            // Layout: an int count, followed by each timestamp as a long.
            this.out.writeInt(timestamps.length);

            for (int idx = 0; idx < timestamps.length; ++idx) {
                this.out.writeLong(timestamps[idx]);
            }

            SelectAllSerializer.INSTANCE.write(this.out, job);
            ItemGroup[] itemGroups = job.createEditor().getSegments();
            this.writeGroups(itemGroups);
        } catch (IOException e) {
            // A write failure is reported through failed, the same flag a missed deadline uses.
            this.failed = true;
        }

        // done is set and notify is called even after an IOException, so the waiting caller is
        // always released.
        synchronized (this) {
            this.done = true;
            this.notify();
        }
    }

    private void writeGroups(ItemGroup[] itemGroups) {
        for (int groupIdx = 0; groupIdx < itemGroups.length; ++groupIdx) {
            ItemGroup group = itemGroups[groupIdx];
            // Each group is introduced by a CountCodec marker that carries its index: 0, 1, 2 and
            // so on.
            this.visitCount(groupIdx);
            ObjectCursor cursor = new ObjectCursor(group.journal());
            cursor.walk(this, Integer.MAX_VALUE);
            cursor.finish();
        }
    }

    public final Object next() {
        // An index of 3 means no arguments are pending.
        if (this.index >= 3) {
            throw new RuntimeException("no object to read!");
        } else {
            return this.args[this.index++];
        }
    }

    /**
     * The codec's writeState pulls up to three arguments in order through next(). Afterwards the
     * slots are cleared so the objects are not kept, and further next() calls throw. An
     * IOException from the codec sets failed, as a write failure in visit does.
     */
    private void dispatch(Persistable target, Object a, Object b, Object c) {
        this.index = 0;
        this.args[0] = a;
        this.args[1] = b;
        this.args[2] = c;

        try {
            target.writeState(out, this);
        } catch (IOException e) {
            this.failed = true;
        }

        this.args[0] = null;
        this.args[1] = null;
        this.args[2] = null;
        // Resetting index to 3 makes any later next() outside dispatch throw.
        this.index = this.args.length;
    }

    public final void visitSkip(LongPair range) {
        this.dispatch(SkipCodec.INSTANCE, range, null, null);
    }

    public final void visitEntry(LongPair a, Object b) {
        this.dispatch(EntryCodec.INSTANCE, a, b, null);
    }

    public final void visitEntryPair(LongPair a, Object b, Object c) {
        this.dispatch(EntryPairCodec.INSTANCE, a, b, c);
    }

    public final void visitRemove(LongPair a) {
        this.dispatch(RemoveCodec.INSTANCE, a, null, null);
    }

    public final void visitIndex(int value) {
        // The int is boxed because the slots are Objects, and IndexCodec.writeState unboxes it.
        this.dispatch(IndexCodec.INSTANCE, new Integer(value), null, null);
    }

    public final void visitCount(int count) {
        this.dispatch(CountCodec.INSTANCE, new Integer(count), null, null);
    }

    public final void visitObject(Object obj) {
        this.dispatch(ObjectCodec.INSTANCE, obj, null, null);
    }

    public final void visitObjectEnd(Object obj) {
        this.dispatch(ObjectEndCodec.INSTANCE, obj, null, null);
    }

    public final void visitObjectPair(Object a, Object b) {
        this.dispatch(ObjectPairCodec.INSTANCE, a, b, null);
    }

    public final void visitKey(LongPair key) {
        this.dispatch(KeyCodec.INSTANCE, key, null, null);
    }

    public final void visitUpdate(LongPair a, Object b) {
        this.dispatch(UpdateCodec.INSTANCE, a, b, null);
    }

    public final void visitLookup(LongPair key) {
        this.dispatch(LookupCodec.INSTANCE, key, null, null);
    }

    public final void visitValue(Object value) {
        this.dispatch(ValueCodec.INSTANCE, value, null, null);
    }

    public final void visitIntRow(int[] arr) {
        // IntRowCodec writes tag 0, the length, then the elements last to first.
        this.dispatch(IntRowCodec.INSTANCE, arr, null, null);
    }

    public final void visitIntRowEnd(int[] arr) {
        this.dispatch(IntRowEndCodec.INSTANCE, arr, null, null);
    }

    public final void finish() {
        this.dispatch(FinishCodec.INSTANCE, null, null, null);
    }

    public final void visitGrid(int[][] matrix) {
        this.dispatch(GridCodec.INSTANCE, matrix, null, null);
    }

    public final void visitGridEnd(int[][] matrix) {
        this.dispatch(GridEndCodec.INSTANCE, matrix, null, null);
    }

    public final void flush() {
        // FlushCodec writes only tag 18 and pulls no argument.
        this.dispatch(FlushCodec.INSTANCE, null, null, null);
    }

    public final void visitMatrix(int[][] matrix) {
        this.dispatch(MatrixCodec.INSTANCE, matrix, null, null);
    }

    public final void visitTable(int[][] table) {
        this.dispatch(TableCodec.INSTANCE, table, null, null);
    }
}
