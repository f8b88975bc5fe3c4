/*
 * Tests the persistence layer against in-memory MIDP record stores. It covers the ZOutStream and
 * DecompressInputStream zlib streams against java.util.zip, and the checksummed record streams. It
 * also covers the key-value, data-block and table opcodes run through ScriptInterpreter, and
 * saving and loading a Job through RmsFileSystem. Before each test a proxy emulator hands out one
 * fresh MemoryRecordStoreManager, so every store object, RecordStore call and interpreter made
 * during that test shares the same stores. The op helper runs a single opcode on a prepared stack,
 * and flow builds the Job that the save tests write.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

public class PersistTest {
    /** The record stores outlive every RmsFileSystem and interpreter, as the device's do. */
    @Before
    public void freshRecordStores() {
        final org.microemu.util.MemoryRecordStoreManager stores = new org.microemu.util.MemoryRecordStoreManager();
        // The proxy answers getRecordStoreManager with the shared stores, any other boolean method
        // with false, any int method with 0, and everything else with null.
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {org.microemu.MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drains the stream in 700-byte reads until -1 and then closes it; it serves both the zlib
        // streams and StateStore inputs.
        byte[] buf = new byte[700];
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static byte[] sample(int size) {
        byte[] data = new byte[size];
        Random r = new Random(size);
        // Every fifth byte is random and the rest follow i / 97, so bytes 1 to 4 are 0 and byte 97
        // is 1. This gives long near-constant runs broken by noise, and seeding with size makes
        // each size's data repeatable.
        for (int i = 0; i < size; i++) data[i] = (byte) (i % 5 == 0 ? r.nextInt() : i / 97);
        return data;
    }

    @Test
    public void zlibRoundTripsBothWaysWithJavaUtilZip() throws IOException {
        // Sizes cover empty input, a single byte, a middle size and 70000 bytes, beyond 65535;
        // each is compressed by one side and inflated by the other, in both directions.
        int[] sizes = {0, 1, 600, 70000};
        for (int i = 0; i < sizes.length; i++) {
            byte[] data = sample(sizes[i]);
            ByteArrayOutputStream ours = new ByteArrayOutputStream();
            ZOutStream z = new ZOutStream(ours, -1);
            z.write(data, 0, data.length);
            z.close();
            // ZOutStream output must inflate under the JDK's InflaterInputStream; the lines below
            // check the reverse with DeflaterOutputStream and DecompressInputStream.
            assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(ours.toByteArray()))));
            ByteArrayOutputStream jdk = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(jdk);
            d.write(data);
            d.close();
            assertArrayEquals(data, readAll(new DecompressInputStream(new ByteArrayInputStream(jdk.toByteArray()))));
        }
    }

    @Test
    public void corruptZlibDataIsAProtocolException() throws IOException {
        ByteArrayOutputStream jdk = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(jdk);
        d.write(sample(5000));
        d.close();
        byte[] bad = jdk.toByteArray();
        bad[bad.length - 2] ^= 1; // inside the Adler-32 trailer
        try {
            readAll(new DecompressInputStream(new ByteArrayInputStream(bad)));
            fail();
        } catch (ProtocolException e) {
            // The exact message is asserted, so rewording it in DecompressInputStream breaks this
            // test.
            assertEquals("inflating: incorrect data check", e.getMessage());
        }
    }

    /** Takes room bytes, then fails every write, as a full record store does. */
    static OutputStream fullAfter(final int room) {
        return new OutputStream() {
            int left = room;
            public void write(int b) throws IOException {
                // The counter drops on every call, so with room 4 bytes 0 to 3 pass and byte 4
                // throws. Only write(int) is overridden, so array writes go through OutputStream's
                // default byte by byte and fail the same way.
                if (left-- <= 0) throw new IOException("full");
            }
        };
    }

    @Test
    public void aWriteFailingWhileFinishingFailsCloseAndSave() throws Exception {
        ZOutStream z = new ZOutStream(fullAfter(4), -1);
        // The 600-byte write itself passes here; the failure has to come out of close, with its
        // message unchanged.
        z.write(sample(600), 0, 600);
        try {
            z.close();
            fail();
        } catch (IOException e) {
            assertEquals("full", e.getMessage());
        }
        StateStore full = new StateStore() {
            public void delete(String key) {}
            public void clearState() {}
            public InputStream openInput(String key) { return null; }
            public OutputStream openOutput(String key) { return new ZOutStream(fullAfter(4), -1); }
        };
        // save must report the failing ZOutStream as false rather than throw; the other StateStore
        // methods are inert stubs.
        assertFalse(full.save("flow", new StateStore.SavedState(flow(), 77L)));
    }

    static byte[] readBytewise(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) out.write(c);
        return out.toByteArray();
    }

    @Test
    public void recordStreamKeepsDataAndChecksumAndRefusesAlteredData() throws Exception {
        byte[] data = sample(5000);
        RecordStreamWriter w = new RecordStreamWriter("s");
        // The 5000 bytes go in through an array write, a single-byte write and a second array
        // write, so both write paths feed one stream.
        w.write(data, 0, 3000);
        w.write(data[3000]);
        w.write(data, 3001, 1999);
        w.close();
        RecordInputStream in = new RecordInputStream("s");
        assertArrayEquals(data, readBytewise(in));
        in.close();
        RecordStore rs = RecordStore.openRecordStore("s", false);
        assertTrue(rs.getNumRecords() > 2); // checksum + several data records
        // Flipping one bit in byte 7 of record 3 must make the whole read fail with "checksum2"
        // rather than return altered bytes.
        byte[] rec = rs.getRecord(3);
        rec[7] ^= 1;
        rs.setRecord(3, rec, 0, rec.length);
        rs.closeRecordStore();
        in = new RecordInputStream("s");
        try {
            readBytewise(in);
            fail();
        } catch (IOException e) {
            assertEquals("checksum2", e.getMessage());
        }
        in.close();
        new RecordStreamWriter("s").write(data, 0, 10); // never closed: no checksum stored
        in = new RecordInputStream("s");
        try {
            readBytewise(in);
            fail();
        } catch (IOException e) {
            assertEquals("checksum2", e.getMessage());
        }
        // A store that does not exist fails already in the constructor, not on the first read.
        try {
            new RecordInputStream("missing");
            fail();
        } catch (IOException expected) {
        }
    }

    /** Runs one opcode on a fresh interpreter whose local 6 is store, with the given stack. */
    static ScriptInterpreter op(StateStore store, int opcode, Object[] objs, int[] ints) {
        ScriptInterpreter vm = new ScriptInterpreter();
        vm.setLocal(store, 6);
        for (int i = 0; objs != null && i < objs.length; i++) vm.pushObject(objs[i]);
        for (int i = 0; ints != null && i < ints.length; i++) vm.pushInt(ints[i]);
        // Objects and ints are pushed in the order given. The script is the opcode followed by 64,
        // the byte every script in these tests ends with, run from offset 0.
        vm.execute(new byte[] {(byte) opcode, 64}, 0);
        return vm;
    }

    static Object load(String key) {
        // Each call builds a new RmsFileSystem, so any value found was read back from the record
        // stores, not from an earlier store object.
        return op(new RmsFileSystem(), 0x60, new Object[] {key}, null).popObject();
    }

    static int loadInt(String key, int dflt) {
        return op(new RmsFileSystem(), 0x62, new Object[] {key}, new int[] {dflt}).popInt();
    }

    @Test
    public void keyValueOpcodesKeepValuesAcrossARestart() throws Exception {
        StateStore first = new RmsFileSystem();
        op(first, 0x61, new Object[] {"name", "Ann"}, null);
        op(first, 0x61, new Object[] {"blob", new byte[] {1, 2, 3}}, null);
        // 0x61 stores an object under a key and 0x63 an int; a string and a byte array both go
        // through the same opcode.
        op(first, 0x63, new Object[] {"score"}, new int[] {42});
        // A new store object and interpreter over the same record stores, as after a restart.
        assertEquals("Ann", load("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) load("blob"));
        assertEquals(42, loadInt("score", 7));
        assertNull(load("never"));
        // A missing int key yields the pushed default, here 7, just as a missing object key yields
        // null.
        assertEquals(7, loadInt("never", 7));
        // Storing null under a key removes only that key: "blob" is still there afterwards.
        op(new RmsFileSystem(), 0x61, new Object[] {"name", null}, null);
        assertNull(load("name"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) load("blob"));
        // After 0x6A clears everything, listRecordStores returns null, so no record stores are
        // left at all, not just empty ones.
        op(new RmsFileSystem(), 0x6A, null, null);
        assertNull(load("blob"));
        assertEquals(7, loadInt("score", 7));
        assertNull(RecordStore.listRecordStores());
    }

    @Test
    public void anAlteredStoreReadsAsMissing() throws Exception {
        op(new RmsFileSystem(), 0x61, new Object[] {"k", "some stored text"}, null);
        RecordStore rs = RecordStore.openRecordStore("_db_k", false);
        // The value for key "k" lives in store "_db_k", and getNextRecordID() - 1 is the ID of the
        // record most recently added to it.
        int last = rs.getNextRecordID() - 1;
        byte[] rec = rs.getRecord(last);
        // One flipped bit in the middle of that record must make the value read as missing, not as
        // altered text.
        rec[rec.length / 2] ^= 0x10;
        rs.setRecord(last, rec, 0, rec.length);
        rs.closeRecordStore();
        assertNull(load("k"));
    }

    @Test
    public void unpacksAZlibDataBlockAndReadsItsWidth() throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // The block holds 176, 12, a length of 3 and three data bytes, deflated by the JDK. 0x64
        // must yield a DataBlock with clipOffset 12 and those bytes as data, and 0x65 reads 176
        // back.
        DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(packed));
        out.writeInt(176);
        out.writeInt(12);
        out.writeInt(3);
        out.write(new byte[] {9, 8, 7});
        out.close();
        DataBlock block = (DataBlock) op(null, 0x64, new Object[] {packed.toByteArray()}, null).popObject();
        assertEquals(12, block.clipOffset);
        assertArrayEquals(new byte[] {9, 8, 7}, block.data);
        assertEquals(176, op(null, 0x65, new Object[] {block}, null).popInt());
        byte[] bad = packed.toByteArray();
        // Flipping the last byte hits the Adler-32 trailer; 0x64 then pushes null instead of
        // throwing.
        bad[bad.length - 1] ^= 1;
        assertNull(op(null, 0x64, new Object[] {bad}, null).popObject());
    }

    @Test
    public void buildsATableAndEncodesItAsAQueryString() {
        // 0x66 makes an empty table, 0x68 puts a key and value into it, and 0x67 gets a value back
        // or null.
        Object table = op(null, 0x66, null, null).popObject();
        op(null, 0x68, new Object[] {table, "a", "1"}, null);
        op(null, 0x68, new Object[] {table, "b", new Integer(2)}, null);
        assertEquals("1", op(null, 0x67, new Object[] {table, "a"}, null).popObject());
        assertNull(op(null, 0x67, new Object[] {table, "c"}, null).popObject());
        String query = (String) op(null, 0x69, new Object[] {table, "http://h/p?x=0"}, null).popObject();
        // 0x69 appends the entries to a URL that already has a query, joined with &, and writes
        // the Integer 2 as 2. Entry order is not asserted, so either order passes.
        assertTrue(query, query.equals("http://h/p?x=0&a=1&b=2") || query.equals("http://h/p?x=0&b=2&a=1"));
    }

    /** A root flow as a server describes it: one segment of 4-byte rows ordered by field 0. */
    static Job flow() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        RowLayout layout = new RowLayout(5, 4, new byte[] {4}, new short[] {0}, new SerialObject[0]);
        out.writeByte(0);
        layout.write(out);
        out.writeInt(1);
        layout.write(out);
        out.writeInt(2);
        out.write(new byte[] {0, 0});
        Job job = SelectAllSerializer.INSTANCE.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Resetting the buffer lets the same DataOutputStream, now wrapped by StreamWriter, write
        // the message stream from empty; MessageReader then feeds those messages into the job.
        bytes.reset();
        StreamWriter messages = new StreamWriter(out);
        messages.visitCount(0);
        for (int i = 1; i <= 2; i++) {
            ByteRow row = (ByteRow) layout.createView();
            // Byte 3 of each row is set to 1 and then 2, giving two distinct rows, which the load
            // test counts as a tree of size 2.
            row.data[3] = (byte) i;
            messages.visitValue(row);
        }
        messages.visitSkip(new LongPair(3, 3));
        new MessageReader(job, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))).readAll();
        return job;
    }

    static void rewrite(StateStore store, String key, int index, int flip) throws Exception {
        // The bytes pass through the store's own openInput and openOutput, so only the decoded
        // content changes. This differs from the raw record edit in anAlteredStoreReadsAsMissing.
        byte[] raw = readAll(store.openInput(key));
        raw[index] ^= flip;
        OutputStream out = store.openOutput(key);
        out.write(raw);
        out.close();
    }

    @Test
    public void savedFlowLoadsBackAndChangedTimestampsOrVersionGiveNull() throws Exception {
        Job job = flow();
        // A fresh RmsFileSystem loads what another one saved, since both use the shared record
        // stores.
        assertTrue(new RmsFileSystem().save("flow", new StateStore.SavedState(job, 77L)));
        StateStore.SavedState back = new RmsFileSystem().load("flow");
        assertEquals(77L, back.timestamp);
        assertEquals(1, job.getTimestamps().length);
        assertEquals(5L, job.getTimestamps()[0]);
        assertArrayEquals(job.getTimestamps(), back.job.getTimestamps());
        assertEquals(2, back.job.tables[0].openSnapshot().tree.size());
        StateStore store = new RmsFileSystem();
        rewrite(store, "flow", 20, 1); // last byte of the one timestamp
        assertNull(store.load("flow"));
        // XOR with the same bit restores the byte, so this load succeeds again, showing the
        // earlier null came from the timestamp change alone.
        rewrite(store, "flow", 20, 1);
        assertNotNull(store.load("flow"));
        rewrite(store, "flow", 0, 1); // version byte 0x80 -> 0x81
        assertNull(store.load("flow"));
        assertNull(store.load("never saved"));
    }
}
