package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TableCodec implements Persistable, Codec {

    public static final TableCodec INSTANCE = new TableCodec();

    // --- Add one pair array entry to the sink ---
    public static void writeTo(ItemSink target, int[][] values) {
        target.add(INSTANCE, values);
    }

    // --- Read one pair array entry into the sink ---
    public final void read(DataInput in, ItemSink target, RowLayout layout) throws IOException {
        readInto(in, target);
    }

    // --- Read one pair array entry from the stream into the sink ---
    // Pairs are stored from the last to the first.
    public static void readInto(DataInput in, ItemSink target) throws IOException {
        // A negative count throws NegativeArraySizeException. Filling from the last index down
        // mirrors writeState, so {{1,2},{3,4}} is written 2,3,4,1,2 and read back unchanged.
        int[][] value = new int[in.readInt()][2];
        int count = value.length;
        while (count-- > 0) {
            value[count][0] = in.readInt();
            value[count][1] = in.readInt();
        }
        target.add(INSTANCE, value);
    }

    // --- Pass the next pair array to the visitor ---
    public final void applyTo(Visitor vis, ValueSupplier src) {
        vis.visitTable((int[][]) src.next());
    }

    // --- Write the type byte, the length and the pairs from last to first ---
    public final void writeState(DataOutput out, ValueSupplier src) throws IOException {
        // A record is 1 + 4 + 8n bytes for n pairs. The type byte 20 is not read back by read.
        out.writeByte(20);
        int[][] value = (int[][]) src.next();
        int count = value.length;
        out.writeInt(count);
        while (count-- > 0) {
            out.writeInt(value[count][0]);
            out.writeInt(value[count][1]);
        }
    }
}
