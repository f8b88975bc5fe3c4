/*
 * Converts a remove item, a key of two longs, between its stream form and the item sink, and
 * passes it to a visitor's visitRemove. writeState writes tag 15 and both halves, first then
 * second. read takes the halves back in that order without reading the tag.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class RemoveCodec
    implements Persistable, Codec
{
    public static final RemoveCodec INSTANCE = new RemoveCodec();

    public static void write(ItemSink sink, LongPair pair)
    {
        sink.add(INSTANCE, pair);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout)
        throws IOException
    {
        read(input, sink);
    }

    public static void read(DataInput input, ItemSink sink)
        throws IOException
    {
        LongPair pair = new LongPair(input.readLong(), input.readLong());

        sink.add(INSTANCE, pair);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier)
    {
        visitor.visitRemove((LongPair)supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier)
        throws IOException
    {
        output.writeByte(15);

        LongPair pair = (LongPair)supplier.next();

        output.writeLong(pair.first);
        output.writeLong(pair.second);
    }
}
