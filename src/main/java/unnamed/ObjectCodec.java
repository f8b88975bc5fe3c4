/*
 * Codec for tag 5: an entry is one object, written in its own Writable encoding and read back as a
 * view that the row layout builds, then handed to visitObject.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ObjectCodec implements Persistable, Codec {
    public static final ObjectCodec INSTANCE = new ObjectCodec();

    public static void write(ItemSink sink, Object value) {
        sink.add(INSTANCE, value);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout) throws IOException {
        // The tag byte is not read here; the view from createView must be a StreamReader and fills
        // itself from the bytes after it.
        StreamReader reader = (StreamReader) layout.createView();
        reader.read(input);
        sink.add(INSTANCE, reader);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier) {
        visitor.visitObject(supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // Tag byte 5, then the value's own encoding.
        output.writeByte(5);
        ((Writable) supplier.next()).write(output);
    }
}
