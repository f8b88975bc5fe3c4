/*
 * Drives the data engine end to end through public calls. A one-segment SelectAllFlow built from
 * flowBytes is saved to and reloaded from an in-memory StateStore, written by StreamWriter and
 * replayed by MessageReader. Further tests cover ObservableTable journals, batches and filters,
 * persistent tree snapshots, row encoding, and the WorkerPool, Scheduler and Recorder wiring. Rows
 * carry one big-endian int, while table tests that need no rows store Integers compared by INTS.
 * Threaded tests poll with short sleeps instead of blocking.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** The data engine's jobs, driven through their public calls. */
public class EngineTest {

    /** Row layout: class id 7, one 4-byte int field at offset 0. */
    static final RowLayout LAYOUT = new RowLayout(7, 4, new byte[] {4}, new short[] {0}, new SerialObject[0]);

    /**
     * Builds the four big-endian bytes of v by hand. For example, 5 gives 0, 0, 0, 5 and -5 gives
     * -1, -1, -1, -5 as signed bytes, which is the order rowRecords shows int fields being read
     * in.
     */
    static ByteRow row(int v) {
        ByteRow r = (ByteRow) LAYOUT.createView();
        r.data = new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        return r;
    }

    static int val(Object r) {
        return RowLayout.readValue((byte) 4, 0, ((ByteRow) r).data);
    }

    /**
     * Orders plain Integer values, for tables and trees that hold Integers rather than rows.
     */
    static final ValueComparator INTS = new ValueComparator() {
        public int compare(Object a, Object b) {
            return ((Integer) a).intValue() - ((Integer) b).intValue();
        }
    };

    /** The flow bytes SelectAllFlow.writeTo writes: header, 1 segment, ORDER BY field 0 ascending. */
    static byte[] flowBytes() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        LAYOUT.write(o);
        o.writeInt(1);
        LAYOUT.write(o);
        o.writeInt(2);
        o.write(new byte[] {0, 0});
        return b.toByteArray();
    }

    static DataInputStream in(byte[] b) {
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    /**
     * A fresh flow read back from flowBytes, so it has exactly one segment and tables[0] is its
     * only table.
     */
    static SelectAllFlow flow() throws IOException {
        SelectAllFlow f = new SelectAllFlow();
        f.readFrom(in(flowBytes()));
        return f;
    }

    /**
     * Keeps saved bytes in files under their key. A stream's bytes are stored only when it is
     * closed, and tests edit the map directly to feed altered bytes to load.
     */
    static final class MemoryStore extends StateStore {
        final Hashtable files = new Hashtable();
        public void delete(String key) {}
        public void clearState() {}
        public InputStream openInput(String key) {
            return new ByteArrayInputStream((byte[]) files.get(key));
        }
        public OutputStream openOutput(final String key) {
            return new ByteArrayOutputStream() {
                public void close() {
                    files.put(key, toByteArray());
                }
            };
        }
    }

    /**
     * Records only batch starts, batch ends and object adds, by name, to check what an observer
     * sees.
     */
    static final class Log extends NoOpVisitor {
        final Vector calls = new Vector();
        public void visitIntRow(int[] r) { calls.addElement("row"); }
        public void finish() { calls.addElement("finish"); }
        public void visitObject(Object v) { calls.addElement("obj"); }
    }

    @Test
    public void persistAndReloadFlow() throws Exception {
        SelectAllFlow job = flow();
        Visitor v = job.getListener();
        // Two rows and a skip pair go through the flow's own listener, so they land in its only
        // table.
        v.visitValue(row(1));
        v.visitValue(row(2));
        v.visitSkip(new LongPair(3, 3));
        MemoryStore store = new MemoryStore();
        store.save("k", new StateStore.SavedState(job, 42L));

        StateStore.SavedState back = store.load("k");
        assertEquals(42L, back.timestamp);
        // 5 is also the count timelineEdits' journal reaches after the same two values and skip(3,
        // 3).
        assertArrayEquals(new long[] {5}, back.job.getTimestamps());
        assertEquals(2, back.job.tables[0].table.size());
        assertEquals("[ < 2 > p(3,3) ]", back.job.tables[0].journal.entries.toString());

        byte[] saved = (byte[]) store.files.get("k");
        byte[] bad = (byte[]) saved.clone();
        bad[0] = 0;
        store.files.put("k", bad);
        // Changing the first byte makes load return null instead of a job.
        assertNull(store.load("k"));
        bad = (byte[]) saved.clone();
        bad[1 + 8 + 4 + 7] = 6; // stored count 5 -> 6
        store.files.put("k", bad);
        // A count that disagrees with the stored rows also makes load return null, so this damaged
        // save is rejected rather than loaded.
        assertNull(store.load("k"));
    }

    @Test
    public void writeJob() throws Exception {
        SelectAllFlow job = flow();
        job.getListener().visitValue(row(9));
        job.getListener().visitSkip(new LongPair(2, 3));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        StreamWriter w = new StreamWriter(new DataOutputStream(b));
        // execute writes the whole job to the stream and reports failure in failed, as
        // writeFailuresReachTheCaller relies on.
        w.execute(job);
        assertFalse(w.failed);

        ByteArrayOutputStream e = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(e);
        // Expected stream: an int 1 and a long 3, then the byte 0 and flow definition that
        // SelectAllSerializer writes (see decodeAndEncodeFlow). The table records follow: tag 17
        // with segment 0, tag 9 with the row, and tag 13 (0x0d) with the skip pair.
        o.writeInt(1);
        o.writeLong(3);
        o.writeByte(0);
        o.write(flowBytes());
        o.writeByte(17);
        o.writeInt(0);
        o.writeByte(9);
        row(9).write(o);
        o.writeByte(13);
        o.writeLong(2);
        o.writeLong(3);
        assertArrayEquals(e.toByteArray(), b.toByteArray());
    }

    @Test
    public void writeFailuresReachTheCaller() throws Exception {
        SelectAllFlow job = flow();
        job.source = new Job() { }; // not a select-all flow: the serializer cannot write it
        StreamWriter w = new StreamWriter(new DataOutputStream(new ByteArrayOutputStream()));
        // The failure comes back through failed; no exception reaches the test.
        w.execute(job);
        assertTrue(w.failed);

        job = flow();
        job.getListener().visitValue(row(9));
        // the rows fail, not the header
        w = new StreamWriter(new DataOutputStream(PersistTest.fullAfter(4 + 8 + 1 + flowBytes().length)));
        w.execute(job);
        assertTrue(w.failed);
    }

    @Test
    public void applyMessageStream() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // One table's records: tag 17 selects segment 0, tag 9 carries row 4, and tag 13 carries
        // the skip pair (3, 3).
        o.writeByte(17);
        o.writeInt(0);
        o.writeByte(9);
        row(4).write(o);
        o.writeByte(13);
        o.writeLong(3);
        o.writeLong(3);
        SelectAllFlow job = flow();
        new MessageReader(job, in(b.toByteArray())).readAll();
        assertEquals(1, job.tables[0].table.size());
        // One row and skip(3, 3) give a count of 4. In persistAndReloadFlow, two rows and the same
        // skip give 5.
        assertEquals(4L, job.tables[0].journal.count);

        try {
            // A stream made of the single byte 5 is refused with a RuntimeException.
            new MessageReader(job, in(new byte[] {5})).readAll();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void decodeAndEncodeFlow() throws Exception {
        byte[] body = flowBytes();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // readFlow takes two leading bytes before the flow body, and with 1 and 0 it decodes a
        // job.
        b.write(1);
        b.write(0);
        b.write(body);
        Job job = FlowDecoder.INSTANCE.readFlow(in(b.toByteArray()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SelectAllSerializer.INSTANCE.write(new DataOutputStream(out), job);
        byte[] written = out.toByteArray();
        // The serializer writes a single 0 byte and then the body unchanged, so the output is one
        // byte longer than body. ISO-8859-1 maps every byte to one char, which turns the string
        // compare into a byte compare.
        assertEquals(0, written[0]);
        assertEquals(body.length + 1, written.length);
        assertEquals(new String(body, "ISO-8859-1"), new String(written, 1, body.length, "ISO-8859-1"));

        try {
            // A first byte of 2 makes readFlow throw, while 1 followed by 1 makes it return null.
            FlowDecoder.INSTANCE.readFlow(in(new byte[] {2, 0}));
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(FlowDecoder.INSTANCE.readFlow(in(new byte[] {1, 1})));
    }

    @Test
    public void tableAndJournalLive() {
        ObservableTable t = new ObservableTable(INTS);
        t.put(new Integer(1));
        t.put(new Integer(2));
        // remove returns the stored element equal to its argument.
        assertEquals(new Integer(1), t.remove(new Integer(1)));
        assertEquals(4L, t.journal.count);
        // After two puts and one remove the journal counts 4. The table keeps one value, while
        // history holds 2 entries.
        assertEquals("[ p(1,3) < 1 > p(2,4) ]", t.journal.entries.toString());
        assertEquals(1, t.table.size());
        assertEquals(2, t.journal.history.size);
    }

    @Test
    public void batchRollbackCommit() {
        ObservableTable t = new ObservableTable(INTS);
        Log seen = new Log();
        t.observer = seen;
        // Inside a batch the journal count stays 0 until endBatch. The observer sees beginBatch
        // first, as a visitIntRow call.
        t.beginBatch(new int[0]);
        t.put(new Integer(1));
        assertEquals(0L, t.journal.count);
        t.endBatch(new int[0][]);
        assertEquals(1L, t.journal.count);
        // Ending the batch leaves no snapshot open.
        assertEquals(0, t.table.snapshotCount);
        assertEquals("row", seen.calls.elementAt(0));

        t.beginBatch(new int[0]);
        t.put(new Integer(2));
        // markRollback discards this batch. After endBatch and commit, 2 is gone, the table still
        // has 1 row and the count stays 1.
        t.markRollback(new int[0]);
        t.endBatch(new int[0][]);
        t.commit();
        assertEquals(1, t.table.size());
        assertNull(t.table.find(new ObjectNode(new Integer(2))));
        assertEquals(1L, t.journal.count);
        assertEquals(0, t.table.snapshotCount);
        // The observer's last call is finish.
        assertEquals("finish", seen.calls.lastElement());
    }

    @Test
    public void snapshotIsolation() {
        PersistentRedBlackTree p = new PersistentRedBlackTree(INTS);
        PathCursor c = new PathCursor();
        // Puts the 200 values 0 to 199 in order, then takes a snapshot of all of them.
        for (int i = 0; i < 200; i++) {
            p.put(c, new Integer(i));
        }
        Tree s = p.snapshot();
        // Removing the 100 even values and adding 1000 leaves 100 odd values plus 1000, which is
        // 101. Index 3 is the fourth odd value, 7.
        for (int i = 0; i < 200; i += 2) {
            assertEquals(new Integer(i), p.removeValue(c, new Integer(i)));
        }
        p.put(c, new Integer(1000));
        assertEquals(200, s.size());
        assertEquals(101, p.size());
        assertEquals(new Integer(7), p.getAt(3));
        // The snapshot still yields all 200 values in order, untouched by the removals.
        TreeIterator it = s.iterator();
        for (int i = 0; i < 200; i++) {
            assertEquals(new Integer(i), it.next());
        }
        assertFalse(it.hasMore());
        // Closing the only snapshot brings snapshotCount back to 0.
        s.close();
        assertEquals(0, p.snapshotCount);
    }

    @Test
    public void restoreAnEmptySnapshotAndCloseAPlainTree() {
        PersistentRedBlackTree p = new PersistentRedBlackTree(INTS);
        PathCursor c = new PathCursor();
        // Takes two snapshots of the empty tree. Restoring from empty after a put makes the tree
        // empty again.
        Tree held = p.snapshot();
        Tree empty = p.snapshot();
        p.put(c, new Integer(1));
        p.restoreFrom(empty);
        assertEquals(0, p.size());
        // Closing held alone returns snapshotCount to 0, so after restoreFrom, held is the only
        // snapshot still counted.
        held.close();
        assertEquals(0, p.snapshotCount);
        // close on a Tree made directly, not by snapshot, must complete without error.
        new Tree(INTS).close();
    }

    @Test
    public void timelineEdits() {
        ObservableTable t = new ObservableTable(INTS);
        // The editor works on the table's segment view, so its calls change t's journal and table.
        TimelineEditor te = new TimelineEditor(new ObservableTable.SegmentView[] {t.view});
        OperationLog log = t.journal;
        te.visitValue(new Integer(1));
        te.visitValue(new Integer(2));
        te.visitSkip(new LongPair(3, 3));
        assertEquals(5L, log.count);
        // Removing by the pair (2, 3) drops the count from 5 to 3 and the table to one row.
        te.visitRemove(new LongPair(2, 3));
        assertEquals(3L, log.count);
        assertEquals("[ < 1 > p(2,3) ]", log.entries.toString());
        assertEquals(1, t.table.size());
        te.visitValue(new Integer(3));
        LongPair key = new LongPair(1, 9);
        // visitKey links a copy of the key into the entries, so the passed LongPair stays
        // unlinked, and the count rises to 4.
        te.visitKey(key);
        assertEquals("[ p(1,9) p(2,3) < 1 > ]", log.entries.toString());
        assertEquals(4L, log.count);
        assertFalse(key.isLinked()); // a copy was linked
        // The table's only row is now 3.
        assertEquals(new Integer(3), ((ObjectNode) t.table.getAt(0)).value);
        assertEquals(1, t.table.size());
    }

    @Test
    public void filterRows() {
        // Going by ge's comment, op 0 tests field 0 for equality with 7, so only a row holding 7
        // matches.
        ConditionMatcher eq7 = new ConditionMatcher(new boolean[0], new byte[] {0}, new int[] {7}, new int[] {0});
        assertTrue(eq7.matches(row(7)));
        assertFalse(eq7.matches(row(8)));
        // 7 < col OR 7 = col
        ConditionMatcher ge = new ConditionMatcher(new boolean[] {true}, new byte[] {2, 0}, new int[] {7, 7}, new int[] {0, 0});
        assertTrue(ge.matches(row(9)));
        assertTrue(ge.matches(row(7)));
        // -1 fails both 7 < -1 and 7 = -1.
        assertFalse(ge.matches(row(-1)));
    }

    @Test
    public void flowSideFiltering() throws IOException {
        SelectAllFlow f = flow();
        // The flow's own table is the sink, and the filter admits only rows whose field is greater
        // than 0.
        f.sink = f.tables[0];
        f.filter = new ConditionMatcher(new boolean[0], new byte[] {2}, new int[] {0}, new int[] {0}); // 0 < col
        // Every event on src reaches the filter, which forwards only the rows that pass.
        SelectAllFilter s = new SelectAllFilter(f);
        ObservableTable src = new ObservableTable(f.comparator);
        src.observer = s;
        src.put(row(-5));
        src.put(row(5));
        // -5 is dropped and 5 admitted, so the sink holds one row.
        assertEquals(1, f.sink.table.size());
        ByteRow five = row(5);
        src.put(five); // equal key: one add, replacing in place
        assertSame(five, ((ObjectNode) f.sink.table.getAt(0)).value);
        // Old and new compare equal, so SelectAllFilter forwards just a put with no remove, and
        // the count is 2.
        assertEquals(2L, f.sink.journal.count);
        src.remove(row(5));
        src.remove(row(-5));
        // Removing 5 is forwarded, removing -5 is filtered out, and the sink ends empty.
        assertEquals(0, f.sink.table.size());
    }

    @Test
    public void rowRecords() throws IOException {
        // Field 0 is type 2 at offset 0 and field 1 is type 4 at offset 2, over 6 data bytes,
        // followed by one string object field.
        RowLayout mixed = new RowLayout(3, 6, new byte[] {2, 4}, new short[] {0, 2},
                new SerialObject[] {StringSerializer.INSTANCE});
        MixedRow r = (MixedRow) mixed.createView();
        r.data = new byte[] {(byte) 0xff, (byte) 0xfe, 0, 0, 1, (byte) 0x82};
        r.values[0] = "abc";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        r.write(new DataOutputStream(b));
        MixedRow back = (MixedRow) mixed.createView();
        back.read(in(b.toByteArray()));
        int[] stack = new int[4];
        // pushField returns the next free slot: field 0 fills slot 0 and returns 1, and field 1
        // fills slot 1 and returns 2.
        assertEquals(1, back.pushField(0, stack, 0));
        assertEquals(2, back.pushField(1, stack, 1));
        // Type 2 reads ff fe as the signed 16-bit value -2. Type 4 reads 0, 0, 1, 0x82 as 256 +
        // 130 = 386.
        assertEquals(-2, stack[0]);
        assertEquals(386, stack[1]);
        Object[] objs = new Object[1];
        // Index 2 comes after the two byte fields and reads the string field into an Object array.
        back.pushField(2, objs, 0);
        assertEquals("abc", objs[0]);
        // A layout with only an object field makes an ObjectRow view instead of a MixedRow.
        assertTrue(new RowLayout(1, 0, new byte[0], new short[0], new SerialObject[] {StringSerializer.INSTANCE}).createView() instanceof ObjectRow);

        try {
            ((StreamReader) LAYOUT.createView()).read(in(b.toByteArray()));
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Written by the worker thread and read by the test thread, so both are volatile.
     */
    static volatile int runs;
    static volatile int wanted;

    @Test
    public void taskScheduling() throws Exception {
        final Vector added = new Vector();
        Scheduler sched = new Scheduler() {
            public synchronized void add(LinkedNode n) {
                added.addElement(n);
                super.add(n);
            }
        };
        runs = 0;
        wanted = 1;
        // Runs on a one-worker pool. Each execute bumps runs, and canRun compares runs with
        // wanted.
        StateTask t = new StateTask(new WorkerPool(1), sched) {
            public void execute() { runs++; }
            public boolean canRun() { return runs >= wanted; }
        };
        // tick starts the task. After one run, the task is the last entry in the scheduler's add
        // log.
        t.tick();
        waitFor(t, 1);
        assertEquals(1, runs);
        assertSame(t, added.lastElement());
        wanted = 2; // work again: flush hands the parked task back to its pool
        sched.flush();
        waitFor(t, 2);
        assertEquals(2, runs);
        // After the second run the state is 1, the state waitFor waits for. cancel moves it to 4.
        assertEquals(1, t.state);
        t.cancel();
        assertEquals(4, t.state);
    }

    /**
     * Polls every 10 ms for up to 200 tries, about two seconds. It never fails on its own; the
     * asserts after it do.
     */
    static void waitFor(StateTask t, int n) throws InterruptedException {
        for (int i = 0; i < 200 && !(runs == n && t.state == 1); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void wiringRecorder() throws Exception {
        Recorder rec = new Recorder();
        SelectAllFlow src = flow();
        SelectAllFlow dst = flow();
        // src's listener output goes to the recorder, and a WorkerPool task feeds dst from it, so
        // src's own journal stays at 0.
        TaskLauncher.attach(rec, src);
        TaskLauncher.start(dst, rec, new WorkerPool(1));
        Visitor v = src.getListener();
        v.visitValue(row(5));
        v.visitSkip(new LongPair(2, 3));
        v.visitMatrix(new int[0][]); // flushes at once
        OperationLog log = dst.tables[0].journal;
        // Polls up to about two seconds for the worker to apply the value and the skip.
        for (int i = 0; i < 200 && log.count != 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3L, log.count);
        assertEquals(0L, src.tables[0].journal.count);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // A tag 9 record with row 6, then a tag 19 record with an int 0.
        o.writeByte(9);
        row(6).write(o);
        o.writeByte(19);
        o.writeInt(0);
        final int[] skipped = new int[1];
        MuxSession sess = new MuxSession() {
            public int remaining() { return 2; }
            public void skip(int n) { skipped[0] = n; }
            public Hashtable getErrors() { return new Hashtable(); }
        };
        // read returns 2, the session's remaining count, and the session is asked to skip 2.
        assertEquals(2, RecordReader.create(2, dst, rec).read(sess, in(b.toByteArray())));
        for (int i = 0; i < 200 && log.count != 4; i++) {
            Thread.sleep(10);
        }
        assertEquals(4L, log.count);
        // dst now has rows 5 and 6 and a journal count of 4.
        assertEquals(2, dst.tables[0].table.size());
        assertEquals(2, skipped[0]);
    }

    @Test
    public void blockingResults() throws IOException {
        SelectAllFlow job = flow();
        job.getListener().visitValue(row(1));
        // collect gives one SnapshotHandle per flow table, holding a snapshot with the one row.
        SnapshotHandle[] hs = ResultHelper.collect(job);
        assertEquals(1, hs.length);
        assertEquals(1, hs[0].tree.size());
        job.getListener().visitValue(row(2));
        SnapshotHandle h = hs[0];
        // send refreshes each handle in place, so the same handle now sees both rows. A
        // snapshotCount of 1 shows the old snapshot was released.
        ResultHelper.send(job, hs);
        assertSame(h, hs[0]);
        assertEquals(2, hs[0].tree.size());
        assertEquals(1, job.tables[0].table.snapshotCount);
    }

    @Test
    public void suppressEmptyBatches() {
        Log target = new Log();
        EmptyBatchFilter p = new EmptyBatchFilter(target);
        // A batch with nothing in it is swallowed whole.
        p.visitIntRow(new int[0]);
        p.finish();
        assertEquals(0, target.calls.size());
        p.visitIntRow(new int[0]);
        // Once an object arrives, the held batch start, the object and the end all go through in
        // order.
        p.visitObject("x");
        p.finish();
        assertEquals("[row, obj, finish]", target.calls.toString());
    }

    @Test
    public void smallCalls() throws IOException {
        ChainFilter f = new ChainFilter();
        // With no next filter the value comes back unchanged.
        assertEquals(3, f.filter(3, 0));
        f.next = new Filter() {
            public int filter(int value, int mode) { return value * 10; }
        };
        assertEquals(10, f.filter(1, 0)); // mode 0 forwards only 1 and -1
        assertEquals(2, f.filter(2, 0));
        assertEquals(50, f.filter(5, 2)); // mode 2 hands value 5 to mode 3

        final Vector pairs = new Vector();
        LinkFilter lf = new LinkFilter();
        lf.next = new PairListener() {
            public void addSegment(int a, int b) { pairs.addElement(new int[] {a, b}); }
        };
        // Two runs of type 2 with counts 3 and 4 are encoded as 3 << 8 | 2 = 770 and 4 << 8 | 2 =
        // 1026. They reach the listener with 7 as the second count.
        lf.addSegment(SegmentCodec.encode(2, 0, 3), SegmentCodec.encode(2, 0, 4));
        assertEquals(7, SegmentCodec.countOf(((int[]) pairs.elementAt(0))[1]));

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(5);
        o.writeLong(6);
        ClientInfo ci = new ClientInfo("me");
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        // transcode writes Mixer.mix(5, 6) as one long and returns -1, and encodeHeader returns
        // -3.
        assertEquals(-1, ci.transcode(in(b.toByteArray()), new DataOutputStream(m)));
        assertEquals(Mixer.mix(5, 6), in(m.toByteArray()).readLong());
        assertEquals(-3, ci.encodeHeader(new DataOutputStream(new ByteArrayOutputStream())));

        // Each comparator orders by its key: entry 1 before entry 4, name b after a, and Integer 2
        // after 1 through INTS.
        assertTrue(EntryComparator.INSTANCE.compare(new EntryNode(1), new EntryNode(4)) < 0);
        assertTrue(NamedItem.NAME_COMPARATOR.compare(new NamedItem("b"), new NamedItem("a")) > 0);
        assertTrue(new KeyComparator(INTS).compare(new ObjectNode(new Integer(2)), new ObjectNode(new Integer(1))) > 0);

        final Vector handled = new Vector();
        NamedCommand cmd = new NamedCommand("c", null, null, null) {
            public void execute(StateStore s) {}
            public void onStart() {}
            public void onStop() {}
        };
        cmd.enqueue(new EntryHandler() {
            public void handle(Job ctx, String id, Recorder node) { handled.addElement(id); }
        });
        // flush delivers nothing while group is unset. Once a flow is set, the queued handler gets
        // the command name c.
        cmd.flush();
        assertEquals(0, handled.size());
        cmd.group = flow();
        cmd.flush();
        assertEquals("[c]", handled.toString());
    }
}
