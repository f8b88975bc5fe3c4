/*
 * Converts an entry-pair item, a key plus two values, between its stream form and the item sink,
 * and replays it to a visitor. The sink and supplier hold the three values in the order key,
 * first, second, and every method adds or takes them in that order.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class EntryPairCodec
    implements Persistable, Codec
{
    public static final EntryPairCodec INSTANCE = new EntryPairCodec();

    public static void write(ItemSink sink, LongPair pair, Object first, Object second)
    {
        sink.add(INSTANCE, pair, first, second);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout)
        throws IOException
    {
        // Only the key's first long is stored, so its second half comes back as -1.
        LongPair pair = new LongPair(input.readLong(), -1);
        StreamReader reader1 = (StreamReader) layout.createView();
        StreamReader reader2 = (StreamReader) layout.createView();

        reader1.read(input);
        reader2.read(input);

        sink.add(INSTANCE, pair, reader1, reader2);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier)
    {
        visitor.visitEntryPair(
            (LongPair)supplier.next(),
            supplier.next(),
            supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier)
        throws IOException
    {
        output.writeByte(11);

        LongPair key = (LongPair) supplier.next();

        output.writeLong(key.first);

        Writable value = (Writable) supplier.next();

        value.write(output);

        value = (Writable) supplier.next();

        value.write(output);
    }
}
