/*
 * Carries a single row value. write queues it with INSTANCE, and writeState emits tag 9 followed
 * by the value's own bytes. read decodes those bytes into a fresh view of the given layout, and
 * applyTo hands the next supplied value to visitValue.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ValueCodec
    implements Persistable, Codec
{
    public static final ValueCodec INSTANCE = new ValueCodec();

    public static void write(ItemSink sink, Object value)
    {
        sink.add(INSTANCE, value);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout)
        throws IOException
    {
        // The view itself is what gets queued, so each read needs its own new view.
        StreamReader reader = (StreamReader) layout.createView();

        reader.read(input);

        sink.add(INSTANCE, reader);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier)
    {
        visitor.visitValue(supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier)
        throws IOException
    {
        // Tag byte 9, then the value's own encoding. read takes that encoding through a layout
        // view but not the tag.
        output.writeByte(9);

        Writable value = (Writable) supplier.next();

        value.write(output);
    }
}
