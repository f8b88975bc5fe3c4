/*
 * Reads the bytes of the records after the first, in record id order, as one stream. It keeps a
 * running Adler32Checksum value that is compared with the long stored in the first record once the
 * ids run out.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * InputStream over the records of a RecordStore.  The first record holds the
 * expected checksum, which is compared with the checksum of all following
 * records when the end of the store is reached.
 */

public final class RecordInputStream extends InputStream {
    private RecordStore recordStore;

    private final long expectedChecksum;
    private long runningChecksum;

    private final String storeName;
    private int nextRecordId;

    private int position;
    private byte[] buffer;

    public RecordInputStream(String storeName) throws IOException {
        try {
            recordStore = RecordStore.openRecordStore(storeName, false);
            this.storeName = storeName;
            nextRecordId = 1;
            position = 0;
            // Record 1 must hold at least 8 bytes, and its first 8 are read as the expected
            // checksum. The buffer is then dropped, so the first read fetches record 2.
            buffer = recordStore.getRecord(nextRecordId++);
            if (buffer.length < 8) {
                close();
                throw new IOException("checksum1");
            }
            expectedChecksum = ByteCodec.readLong(buffer, 0);
            // 1 is the starting value of an Adler-32 sum.
            runningChecksum = 1;
            buffer = null;
        } catch (RecordStoreException e) {
            if (recordStore != null) close();
            throw new IOException(e.getMessage());
        }
    }

    public final int available() throws IOException {
        // Counts only what remains in the current record, so a result of 0 does not mean the
        // stream has ended.
        return (buffer == null || position == buffer.length) ? 0 :
                (buffer.length - position);
    }

    /**
     * Closing twice throws IOException, because recordStore is null after the first close. The
     * fields are reset even when closing the store fails.
     */
    public final void close() throws IOException {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                throw new IOException(e.getMessage());
            } finally {
                recordStore = null;
                buffer = null;
                position = 0;
            }
        } else throw new IOException();
        super.close();
    }

    public final int read() throws IOException {
        if (buffer == null || position == buffer.length) {
            try {
                // Records for which getRecord returns null are skipped. Each fetched record is
                // added to the checksum as a whole before its first byte is returned.
                do {
                    buffer = recordStore.getRecord(nextRecordId++);
                    position = 0;
                } while (buffer == null);
                runningChecksum = Adler32Checksum.update(runningChecksum, buffer, 0, buffer.length);
            } catch (InvalidRecordIDException e) {
                // Running past the last id ends the stream: it returns -1 when the sums match and
                // throws IOException otherwise.
                if (expectedChecksum == runningChecksum) {
                    return -1;
                } else {
                    throw new IOException("checksum2");
                }
            } catch (RecordStoreException e) {
                throw new IOException(e.getMessage());
            }
        }
        return buffer[position++] & 0xFF; // promote to int and remove sign extension
    }
}
