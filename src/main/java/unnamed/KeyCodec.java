package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class KeyCodec implements Persistable, Codec {

    public static final KeyCodec INSTANCE = new KeyCodec();

    // --- Add one long pair entry to the sink ---
    public static void writeTo(ItemSink target, LongPair pair) {
        // The entry is two objects, this codec then the pair. applyTo takes the pair with
        // src.next().
        target.add(INSTANCE, pair);
    }

    // --- Read one long pair entry into the sink ---
    public final void read(DataInput in, ItemSink target, RowLayout layout) throws IOException {
        // layout is not used.
        readInto(in, target);
    }

    // --- Read one long pair entry from the stream into the sink ---
    public static void readInto(DataInput in, ItemSink target) throws IOException {
        // No type byte is read here, so the stream must already be past the 14 that writeState
        // writes.
        LongPair key = new LongPair(in.readLong(), in.readLong());
        target.add(INSTANCE, key);
    }

    // --- Pass the next long pair to the visitor ---
    public final void applyTo(Visitor vis, ValueSupplier src) {
        vis.visitKey((LongPair) src.next());
    }

    // --- Write the type byte and the long pair ---
    public final void writeState(DataOutput out, ValueSupplier src) throws IOException {
        // Each record takes 17 bytes: type byte 14, then first and second as 8-byte longs.
        out.writeByte(14);
        LongPair key = (LongPair) src.next();
        out.writeLong(key.first);
        out.writeLong(key.second);
    }
}
