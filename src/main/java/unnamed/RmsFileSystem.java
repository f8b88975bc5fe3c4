package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

public final class RmsFileSystem extends StateStore {

    // --- RecordInputStream factory ---
    // Opens a RMS entry as a stream.
    public final InputStream openInput(String storeName) throws Exception {
        // Reads pass through DecompressInputStream, and what openOutput writes passes through
        // ZOutStream first.
        return new DecompressInputStream(new RecordInputStream(storeName));
    }

    // --- RecordStreamWriter factory ---
    // Opens a RMS entry for writing as a stream.
    public final OutputStream openOutput(String storeName) throws Exception {
        return new ZOutStream(new RecordStreamWriter(storeName), -1);
    }

    // --- Delete the named store ---
    public final void delete(String storeName) {
        RecordStreamWriter.deleteStore(storeName);
    }

    // --- Delete all RMS stores ---
    // Lists all RMS stores and deletes them.
    public final void clearState() {
        String[] names;
        // listRecordStores returns null when the suite has no stores, and then there is nothing to
        // delete.
        if ((names = RecordStore.listRecordStores()) != null) {
            int count = names.length;
            for (int i = 0; i < count; i++) {
                // A store that fails to delete (for instance one still open) is skipped so the
                // others still get deleted.
                try {
                    RecordStore.deleteRecordStore(names[i]);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
