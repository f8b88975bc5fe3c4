/*
 * Handles the object-end item: write queues a payload under the shared INSTANCE, read fills a view
 * from the layout and queues that, applyTo passes the supplier's next value to the visitor, and
 * writeState emits the tag byte then that value.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ObjectEndCodec implements Persistable, Codec {
    public static final ObjectEndCodec INSTANCE = new ObjectEndCodec();

    public static void write(ItemSink sink, Object payload) {
        sink.add(INSTANCE, payload);
    }

    /**
     * Fills a new view from layout with the stream data and queues it under this codec.
     */
    public final void read(DataInput input, ItemSink collector, RowLayout layout) throws IOException {
        StreamReader reader = (StreamReader)layout.createView();
        reader.read(input);
        collector.add(INSTANCE, reader);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier) {
        visitor.visitObjectEnd(supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // The tag byte 7 precedes the value's bytes; the supplied value must be Writable or the
        // cast throws.
        output.writeByte(7);
        ((Writable)supplier.next()).write(output);
    }
}
