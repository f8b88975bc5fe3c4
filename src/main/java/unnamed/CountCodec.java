package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class CountCodec implements Persistable, Codec {

    public static final CountCodec INSTANCE = new CountCodec();

    // --- Add one int entry to the sink ---
    public static void writeTo(ItemSink target, int value) {
        // The value is boxed as an Integer, and applyTo unboxes it after taking it with
        // src.next().
        target.add(INSTANCE, new Integer(value));
    }

    // --- Read one int entry into the sink ---
    public final void read(DataInput in, ItemSink target, RowLayout layout) throws IOException {
        readInto(in, target);
    }

    // --- Read one int entry from the stream into the sink ---
    public static int readInto(DataInput in, ItemSink target) throws IOException {
        // The value is also returned, so the caller can use it without going back to the sink.
        int iv = in.readInt();
        target.add(INSTANCE, new Integer(iv));
        return iv;
    }

    // --- Pass the next int to the visitor ---
    public final void applyTo(Visitor vis, ValueSupplier src) {
        vis.visitCount(((Integer) src.next()).intValue());
    }

    // --- Write the type byte and the value ---
    public final void writeState(DataOutput out, ValueSupplier src) throws IOException {
        // Each record is 5 bytes: type byte 17, then the int.
        out.writeByte(17);
        out.writeInt(((Integer) src.next()).intValue());
    }
}
