package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * OutputStream into a fresh RecordStore in the layout RecordInputStream reads: record 1 holds the
 * Adler-32 (8 bytes, big-endian) of the data records 2, 3, ... that follow it. Bytes are buffered
 * and each full chunk becomes one record. Record 1 stays zero until close, so a store that was
 * never closed fails the check.
 */
public final class RecordStreamWriter extends OutputStream {
    private static final int CHUNK = 1024;

    private RecordStore recordStore;
    private final byte[] chunk = new byte[CHUNK];
    private int count;
    private long adler = 1;

    /**
     * Deletes any store of that name first, so record ids start again at 1.
     */
    public RecordStreamWriter(String storeName) throws IOException {
        deleteStore(storeName);
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.addRecord(new byte[8], 0, 8) != 1) {
                recordStore.closeRecordStore();
                recordStore = null;
                throw new IOException("checksum record is not 1");
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }

    public final void write(int value) throws IOException {
        if (count == CHUNK) {
            flush();
        }
        chunk[count++] = (byte) value;
    }

    public final void write(byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            if (count == CHUNK) {
                flush();
            }
            int n = Math.min(len, CHUNK - count);
            System.arraycopy(buf, off, chunk, count, n);
            count += n;
            off += n;
            len -= n;
        }
    }

    /**
     * Writes the buffered bytes as one record; nothing when the buffer is empty.
     */
    public final void flush() throws IOException {
        if (count == 0) {
            return;
        }
        try {
            recordStore.addRecord(chunk, 0, count);
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
        adler = Adler32Checksum.update(adler, chunk, 0, count);
        count = 0;
    }

    /**
     * Flushes, stores the checksum in record 1 and closes the store; a second close does nothing.
     */
    public final void close() throws IOException {
        if (recordStore == null) {
            return;
        }
        try {
            flush();
            byte[] sum = new byte[8];
            ByteCodec.writeLong(adler, sum, 0);
            recordStore.setRecord(1, sum, 0, 8);
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            recordStore = null;
        }
    }

    /**
     * Deletes the named store; a missing or open store is left as it is.
     */
    public static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }
}
