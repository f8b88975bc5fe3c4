/*
 * Carries arrays of int pairs between an ItemSink, a Visitor and a DataOutput stream: encodeTo and
 * readPairs queue the array with INSTANCE, applyTo hands the next supplied value to visitGrid, and
 * writeState writes tag byte 3, a count, then the pairs last to first.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class GridCodec implements Persistable {
    public static final GridCodec INSTANCE = new GridCodec();

    public static void encodeTo(ItemSink sink, int[][] pairs) {
        sink.add(INSTANCE, pairs);
    }

    // Pairs are stored last to first after a leading count.
    public static void readPairs(DataInput input, ItemSink sink) throws IOException {
        int count = input.readInt();
        if (count < 0) {
            throw new IOException("Pair count negative");
        }
        int[][] pairs = new int[count][];
        // Filling from the last index down undoes writeState's reversed order, so pairs written C,
        // B, A land as A, B, C.
        for (int i = count - 1; i >= 0; --i) {
            pairs[i] = new int[]{input.readInt(), input.readInt()};
        }
        sink.add(INSTANCE, pairs);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier) {
        visitor.visitGrid((int[][]) supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // Tag 3, then the pairs in the tag 4 layout.
        output.writeByte(3);
        int[][] pairs = (int[][]) supplier.next();
        int count = pairs.length;
        output.writeInt(count);
        while (count-- > 0) {
            output.writeInt(pairs[count][0]);
            output.writeInt(pairs[count][1]);
        }
    }
}
