/*
 * Codec for tag 6: an entry holds two objects, each written in its own Writable encoding and each
 * read back as a separate StreamReader view from the row layout, in the order they were written.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ObjectPairCodec implements Persistable, Codec {
    public static final ObjectPairCodec INSTANCE = new ObjectPairCodec();

    public static void write(ItemSink sink, Object first, Object second) {
        sink.add(INSTANCE, first, second);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout) throws IOException {
        StreamReader first = (StreamReader) layout.createView();
        first.read(input);
        // A second view is made for the second value, which is read from the bytes following the
        // first.
        StreamReader second = (StreamReader) layout.createView();
        second.read(input);
        sink.add(INSTANCE, first, second);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier) {
        // The supplier yields the two values in the order add stored them, first then second.
        Object first = supplier.next();
        visitor.visitObjectPair(first, supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // Tag byte 6, then both values' own encodings in order.
        output.writeByte(6);
        ((Writable) supplier.next()).write(output);
        ((Writable) supplier.next()).write(output);
    }
}
