/*
 * Codec for int array items. writeIntArray and readIntArray queue INSTANCE together with the array
 * on an ItemSink, and applyTo hands the array to visitIntRow. The stream form is tag 0, then the
 * length, then the elements. Reading starts after the tag.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IntRowCodec implements Persistable, Codec {
    public static final IntRowCodec INSTANCE = new IntRowCodec();

    public IntRowCodec() {
    }

    public static void writeIntArray(ItemSink target, int[] entries) {
        target.add(INSTANCE, entries);
    }

    public final void read(DataInput in, ItemSink sink, RowLayout layout) throws IOException {
        readIntArray(in, sink);
    }

    public static void readIntArray(DataInput in, ItemSink target) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("invalid array length: " + length);
        }
        // A length of 0 gives an empty array, and no further ints are read.
        int[] arr = new int[length];

        int idx;
        // The array is filled from the last index down, matching the last-to-first write, so
        // element order is kept: [5, 7] is written as 2, 7, 5, and reading puts 7 in arr[1] and 5
        // in arr[0].
        for (idx = arr.length; 0 < idx--; arr[idx] = in.readInt()) {
        }

        target.add(INSTANCE, arr);
    }

    public final void applyTo(Visitor visitor, ValueSupplier args) {
        int[] array = (int[]) args.next();
        visitor.visitIntRow(array);
    }

    public final void writeState(DataOutput output, ValueSupplier values) throws IOException {
        // The tag byte 0 comes first; read reads only the length and the elements.
        output.writeByte(0);
        int[] arr = (int[]) values.next();
        int idx = arr.length;
        output.writeInt(idx);

        // elements are written last to first
        while (0 < idx--) {
            output.writeInt(arr[idx]);
        }

    }
}
