/*
 * Checks that Visitor calls survive each transport around Recorder. The transports are the batch
 * writer into a WorkQueue drainer, StreamWriter bytes through the recorder's StreamReader, and the
 * same bytes through MessageReader into a Job's listener. Each test plays a fixed call sequence
 * and logs what arrives on the far side with a Rec. It compares that log with the log a Rec makes
 * of the same calls directly, so order, arguments and row bytes must all match.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Vector;
import org.junit.Test;

public class CodecTest {
    /**
     * Two layouts with no typed fields and no object serializers. Their class ids, 11 and 22, are
     * printed in every logged row, so a row decoded with the wrong layout shows up in the
     * comparison.
     */
    static final RowLayout A = new RowLayout(11, 2, new byte[0], new short[0], new SerialObject[0]);
    static final RowLayout B = new RowLayout(22, 3, new byte[0], new short[0], new SerialObject[0]);

    /**
     * Fills data byte i with x + i, so each row in a script has its own bytes. A decode that
     * shifts or drops a byte then changes the log text.
     */
    static ByteRow row(RowLayout layout, int x) {
        ByteRow r = (ByteRow) layout.createView();
        for (int i = 0; i < r.data.length; i++) r.data[i] = (byte) (x + i);
        return r;
    }

    /** Logs every call with its arguments as text. */
    static class Rec implements Visitor {
        final Vector calls = new Vector();
        void log(String s) { calls.addElement(s); }
        /**
         * A row prints as row, its class id and each data byte separated by colons, and arrays
         * print their contents. Anything else, such as a LongPair, prints through String.valueOf,
         * so two logs are equal only when the contents match, not just the identities.
         */
        static String s(Object o) {
            if (o instanceof ByteRow) {
                ByteRow r = (ByteRow) o;
                StringBuilder b = new StringBuilder("row" + r.layout.classId);
                for (int i = 0; i < r.data.length; i++) b.append(':').append(r.data[i]);
                return b.toString();
            }
            if (o instanceof int[]) return java.util.Arrays.toString((int[]) o);
            if (o instanceof int[][]) return java.util.Arrays.deepToString((int[][]) o);
            return String.valueOf(o);
        }
        public void visitIntRow(int[] v) { log("intRow" + s(v)); }
        public void visitIntRowEnd(int[] v) { log("intRowEnd" + s(v)); }
        public void finish() { log("finish"); }
        public void visitGrid(int[][] g) { log("grid" + s(g)); }
        public void visitGridEnd(int[][] g) { log("gridEnd" + s(g)); }
        public void visitIndex(int i) { log("index" + i); }
        public void visitObject(Object v) { log("object " + s(v)); }
        public void visitObjectPair(Object a, Object b) { log("objectPair " + s(a) + " " + s(b)); }
        public void visitObjectEnd(Object v) { log("objectEnd " + s(v)); }
        public void flush() { log("flush"); }
        public void visitKey(LongPair k) { log("key" + k); }
        public void visitEntry(LongPair k, Object v) { log("entry" + k + s(v)); }
        public void visitEntryPair(LongPair k, Object a, Object b) { log("entryPair" + k + s(a) + s(b)); }
        public void visitMatrix(int[][] g) { log("matrix" + s(g)); }
        public void visitRemove(LongPair k) { log("remove" + k); }
        public void visitUpdate(LongPair k, Object v) { log("update" + k + s(v)); }
        public void visitCount(int c) { log("count" + c); }
        public void visitTable(int[][] g) { log("table" + s(g)); }
        public void visitValue(Object v) { log("value " + s(v)); }
        public void visitLookup(LongPair k) { log("lookup" + k); }
        public void visitSkip(LongPair k) { log("skip" + k); }
    }

    /** Every callback once; tags 5-7 in layout A, and after count 1 a row of layout B. */
    static void script(Visitor v) {
        v.visitIntRow(new int[] {1, 2, 3});
        v.visitIntRowEnd(new int[] {4, 5});
        v.visitGrid(new int[][] {{1, 2}, {3, 4}});
        v.visitGridEnd(new int[][] {{5, 6}});
        v.visitObject(row(A, 1));
        v.visitObjectPair(row(A, 2), row(A, 3));
        v.visitObjectEnd(row(A, 4));
        v.visitIndex(9);
        v.visitValue(row(A, 5));
        v.visitEntry(new LongPair(1, 2), row(A, 6));
        v.visitEntryPair(new LongPair(3, -1), row(A, 7), row(A, 8)); // second is not sent
        v.visitUpdate(new LongPair(4, -1), row(A, 9));
        v.visitSkip(new LongPair(5, 6));
        v.visitKey(new LongPair(7, 8));
        v.visitRemove(new LongPair(9, 10));
        v.visitLookup(new LongPair(11, 12));
        v.visitCount(1);
        v.visitValue(row(B, 7));
        v.visitEntry(new LongPair(13, 14), row(B, 8));
        v.flush();
        v.visitMatrix(new int[][] {{7, 8}});
        v.visitTable(new int[][] {{9, 10}, {11, 12}});
        v.finish();
    }

    /**
     * The reference log: the script run straight into a Rec, with no encoding in between.
     */
    static Vector expected() {
        Rec r = new Rec();
        script(r);
        return r.calls;
    }

    @Test
    public void batchWriterCallsComeBackInOrderBoundedByDrainCount() {
        Recorder rec = new Recorder();
        WorkQueue.Drainer d = rec.queue.createDrainer();
        script(rec.createBatchWriter());
        Rec got = new Rec();
        // A limit of 5 delivers exactly the first five calls. The second drain appends to the same
        // log, so after it the log equals the whole reference and nothing is left pending.
        d.drain(got, 5);
        Vector all = expected();
        assertEquals(all.subList(0, 5), got.calls);
        d.drain(got, 1000);
        assertEquals(all, got.calls);
        assertEquals(0, d.pendingCount());
    }

    @Test
    public void batchWriterWakesTheDrainTaskAfterEightCallsOrAtOnceOnBatchEnds() {
        final Vector handed = new Vector();
        // The host only records each hand-off. The test therefore counts wake-ups and runs the
        // task itself on this thread.
        JobQueue host = new JobQueue() {
            public void add(StateTask t) { handed.addElement(t); }
            public void remove(StateTask t) { }
        };
        Recorder rec = new Recorder();
        Rec got = new Rec();
        StateTask task = rec.createCommandTask(got, host);
        task.tick(); // nothing pending: parked in the recorder
        Visitor w = rec.createBatchWriter();
        // Seven buffered calls do not hand the task over, and the eighth does, as the next two
        // asserts show.
        for (int i = 0; i < 7; i++) w.visitIndex(i);
        assertEquals(0, handed.size());
        w.visitIndex(7);
        assertEquals(1, handed.size());
        // Run it as a WorkerPool worker does, 5 entries per turn.
        task.suspend(); task.drainLimit = 5; task.execute(); task.tick();
        assertEquals(5, got.calls.size());
        assertEquals(2, handed.size()); // 3 still pending: handed back at once
        task.suspend(); task.execute(); task.tick();
        assertEquals(8, got.calls.size());
        assertEquals(2, handed.size()); // idle again: parked
        // Each of these calls ends a batch and hands the task over at once, even with a single
        // call pending. Hand-offs go 3, 4, 5, 6, and each batch is drained before the next.
        Runnable[] batchEnds = {
            () -> w.finish(), () -> w.visitGrid(new int[0][]),
            () -> w.visitMatrix(new int[0][]), () -> w.visitTable(new int[0][]) };
        for (int i = 0; i < batchEnds.length; i++) {
            batchEnds[i].run();
            assertEquals(3 + i, handed.size());
            task.suspend(); task.execute(); task.tick();
        }
        // The 8 index calls plus the 4 batch-ending calls make 12 delivered.
        assertEquals(12, got.calls.size());
    }

    /**
     * The script's calls as StreamWriter encodes them, one record after another.
     */
    static byte[] written() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        script(new StreamWriter(new DataOutputStream(bytes)));
        return bytes.toByteArray();
    }

    @Test
    public void streamWriterBytesReadBackIntoTheSameCallsWithTag17SwitchingLayout() throws IOException {
        Recorder rec = new Recorder();
        WorkQueue.Drainer d = rec.queue.createDrainer();
        // Decoding starts with layout A and may switch only to A or B, which the B rows late in
        // the script need.
        StreamReader reader = rec.createStreamReader(A, new RowLayout[] {A, B});
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(written()));
        while (in.available() > 0) reader.read(in);
        Rec got = new Rec();
        d.drain(got, 1000);
        assertEquals(expected(), got.calls);
    }

    @Test
    public void recorderStreamReaderRefusesAnUnknownTag() throws IOException {
        StreamReader reader = new Recorder().createStreamReader(A, new RowLayout[] {A});
        try {
            // A stream holding only the byte 21 is refused with an Error carrying this message,
            // not with an IOException.
            reader.read(new DataInputStream(new ByteArrayInputStream(new byte[] {21})));
            fail();
        } catch (Error e) {
            assertEquals("Unknown message type", e.getMessage());
        }
    }

    static Job job(Visitor listener) {
        // A bare Job whose children are A and B, so rows of both layouts can be decoded, with the
        // given visitor as its listener.
        Job job = new Job() { };
        job.children = new RowLayout[] {A, B};
        job.setListener(listener);
        return job;
    }

    @Test
    public void messageReaderAppliesAStreamToTheListenerUntilEndOfInput() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StreamWriter w = new StreamWriter(new DataOutputStream(bytes));
        Rec want = new Rec();
        Visitor[] both = {w, want};
        // Each call goes to both the writer and the reference Rec, so the expected log and the
        // bytes cannot drift apart. flush is left out here, and the next test shows that its tag
        // is refused.
        for (int i = 0; i < 2; i++) {
            Visitor v = both[i];
            v.visitValue(row(A, 1));
            v.visitEntry(new LongPair(1, 2), row(A, 2));
            v.visitEntryPair(new LongPair(3, -1), row(A, 3), row(A, 4));
            v.visitUpdate(new LongPair(4, -1), row(A, 5));
            v.visitSkip(new LongPair(5, 6));
            v.visitKey(new LongPair(7, 8));
            v.visitRemove(new LongPair(9, 10));
            v.visitLookup(new LongPair(11, 12));
            v.visitCount(1);
            v.visitValue(row(B, 6));
            v.visitUpdate(new LongPair(13, -1), row(B, 7));
            v.visitMatrix(new int[][] {{1, 2}});
            v.visitTable(new int[][] {{3, 4}, {5, 6}});
        }
        Rec got = new Rec();
        // readAll reads until the input runs out, so all 13 records are applied to the listener.
        new MessageReader(job(got), new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).readAll();
        assertEquals(want.calls, got.calls);
    }

    @Test
    public void messageReaderRefusesAnUnknownTag() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StreamWriter w = new StreamWriter(new DataOutputStream(bytes));
        w.visitKey(new LongPair(1, 2));
        w.flush(); // tag 18 is not a message
        w.visitKey(new LongPair(3, 4));
        Rec got = new Rec();
        // MessageReader reports the unknown tag with a RuntimeException, whereas the recorder's
        // StreamReader above throws an Error.
        try {
            new MessageReader(job(got), new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).readAll();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unknown message type", e.getMessage());
        }
        // The first key was applied before the flush record failed, and the second key is never
        // reached.
        assertEquals(1, got.calls.size());
    }
}
