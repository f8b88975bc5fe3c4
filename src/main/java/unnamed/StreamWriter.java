package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * execute hands this writer to the job, then blocks until visit has written the job or the wait
 * gives up.
 */
public final class StreamWriter implements ValueSupplier, Visitor, JobVisitor {
    private DataOutput out;
    private Object[] args;
    private int index;
    private volatile boolean done, reentered;
    public volatile boolean timedOut;

    public StreamWriter(DataOutput out) {
        this.done = false;
        this.reentered = false;
        this.timedOut = false;
        this.out = out;
        this.args = new Object[3];
        // An index of 3 means no arguments are loaded, so next() throws until dispatch fills the
        // slots.
        this.index = 3;
    }

    public final void execute(Job job) {
        job.accept((JobVisitor) this);
        this.waitForDone();
    }

    private void waitForDone() {
        // The five-second limit applies only until visit begins. After reentered is set, the
        // caller waits for as long as writing takes.
        long deadline = System.currentTimeMillis() + 5000L;
        synchronized (this) {
            while (!this.done) {
                try {
                    this.wait(5000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and sets timedOut, so the caller doesn't count the
                    // write as done.
                    this.timedOut = true;
                    return;
                }

                if (!this.reentered && System.currentTimeMillis() > deadline) {
                    this.timedOut = true;
                    return;
                }
            }

        }
    }

    public final void visit(Job job) {
        synchronized (this) {
            // This is checked under the lock, so once the caller has given up, writing never
            // starts.
            if (this.timedOut) {
                return;
            }

            this.reentered = true;
        }

        try {
            long[] timestamps = job.getTimestamps();
            this.out.writeInt(timestamps.length);

            for (int idx = 0; idx < timestamps.length; ++idx) {
                this.out.writeLong(timestamps[idx]);
            }

            SelectAllSerializer.INSTANCE.write(this.out, job);
            ItemGroup[] itemGroups = job.createEditor().getSegments();
            this.writeObjects(itemGroups);
        } catch (IOException e) {
            // A write failure is reported through timedOut, the same flag a missed deadline uses.
            this.timedOut = true;
        }

        synchronized (this) {
            // done is set even after a failure, so the waiting caller is always released.
            this.done = true;
            this.notify();
        }
    }

    private void writeObjects(ItemGroup[] itemGroups) {
        for (int groupIdx = 0; groupIdx < itemGroups.length; ++groupIdx) {
            ItemGroup group = itemGroups[groupIdx];
            // Each group is preceded by a count record holding its index, not its size.
            this.visitCount(groupIdx);
            ObjectCursor cursor = new ObjectCursor(group.journal());
            cursor.walk(this, Integer.MAX_VALUE);
            cursor.finish();
        }
    }

    public final Object next() {
        if (this.index >= 3) {
            throw new RuntimeException("no object to read!");
        } else {
            return this.args[this.index++];
        }
    }

    /**
     * The codec's writeState pulls up to three arguments in order through next(). Afterwards the
     * slots are cleared so the objects are not kept, and further next() calls throw. An
     * IOException from the codec sets timedOut, as a write failure in visit does.
     */
    private void dispatch(Persistable target, Object a, Object b, Object c) {
        this.index = 0;
        this.args[0] = a;
        this.args[1] = b;
        this.args[2] = c;

        try {
            target.writeState(out, this);
        } catch (IOException e) {
            this.timedOut = true;
        }

        this.args[0] = null;
        this.args[1] = null;
        this.args[2] = null;
        this.index = this.args.length;
    }

    public final void visitSkip(LongPair range) {
        this.dispatch(RangeDeleteCodec.INSTANCE, range, null, null);
    }

    public final void visitEntry(LongPair a, Object b) {
        this.dispatch(EntryCodec.INSTANCE, a, b, null);
    }

    public final void visitEntryPair(LongPair a, Object b, Object c) {
        this.dispatch(PairSerializer.INSTANCE, a, b, c);
    }

    public final void visitRemove(LongPair a) {
        this.dispatch(RangeSerializer.INSTANCE, a, null, null);
    }

    public final void visitIndex(int value) {
        this.dispatch(IntCodec.INSTANCE, new Integer(value), null, null);
    }

    public final void visitCount(int count) {
        this.dispatch(IntSerializer.INSTANCE, new Integer(count), null, null);
    }

    public final void visitObject(Object obj) {
        this.dispatch(ObjectSerializer1.INSTANCE, obj, null, null);
    }

    public final void visitObjectEnd(Object obj) {
        this.dispatch(ObjectSerializer2.INSTANCE, obj, null, null);
    }

    public final void visitObjectPair(Object a, Object b) {
        this.dispatch(ObjectPairSerializer.INSTANCE, a, b, null);
    }

    public final void visitKey(LongPair key) {
        this.dispatch(LongPairSerializer.INSTANCE, key, null, null);
    }

    public final void visitUpdate(LongPair a, Object b) {
        this.dispatch(LongEntryCodec.INSTANCE, a, b, null);
    }

    public final void visitLookup(LongPair key) {
        this.dispatch(RangeLongCodec.INSTANCE, key, null, null);
    }

    public final void visitValue(Object value) {
        this.dispatch(ObjectSerializer3.INSTANCE, value, null, null);
    }

    public final void visitIntRow(int[] arr) {
        this.dispatch(IntArrayCodec.INSTANCE, arr, null, null);
    }

    public final void visitIntRowEnd(int[] arr) {
        this.dispatch(IntArraySerializer.INSTANCE, arr, null, null);
    }

    public final void finish() {
        this.dispatch(ClearCodec.INSTANCE, null, null, null);
    }

    public final void visitGrid(int[][] matrix) {
        this.dispatch(PairArrayCodec.INSTANCE, matrix, null, null);
    }

    public final void visitGridEnd(int[][] matrix) {
        this.dispatch(IntPairCodec.INSTANCE, matrix, null, null);
    }

    public final void flush() {
        this.dispatch(VoidCodec.INSTANCE, null, null, null);
    }

    public final void visitMatrix(int[][] matrix) {
        this.dispatch(IntPairArrayCodec.INSTANCE, matrix, null, null);
    }

    public final void visitTable(int[][] table) {
        this.dispatch(IntPairArraySerializer.INSTANCE, table, null, null);
    }
}
