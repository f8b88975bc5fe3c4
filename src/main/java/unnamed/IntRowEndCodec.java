/*
 * Moves an int array item between a stream and the item sink, and hands it to a visitor's
 * visitIntRowEnd. The stream form is a count followed by the values in reverse order. read
 * reverses them back, so [1, 2, 3] is written as 3, 2, 1 and read as [1, 2, 3].
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IntRowEndCodec
    implements Persistable, Codec
{
    public static final IntRowEndCodec INSTANCE = new IntRowEndCodec();

    public static void write(ItemSink sink, int[] values)
    {
        sink.add(INSTANCE, values);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout)
        throws IOException
    {
        read(input, sink);
    }

    public static void read(DataInput input, ItemSink sink)
        throws IOException
    {
        int count = input.readInt();

        if (count < 0)
        {
            throw new ProtocolException("negative array length " + count);
        }

        // The array starts at no more than 1024 slots and doubles only as values arrive, so a
        // large declared count costs memory only for the ints actually read. A count of 3000 grows
        // through 1024, 2048 and 3000.
        int[] values = new int[Math.min(count, 1024)];

        for (int read = 0; read < count; read++)
        {
            if (read == values.length)
            {
                int[] grown = new int[(int) Math.min(count, (long) read * 2)];
                System.arraycopy(values, 0, grown, 0, read);
                values = grown;
            }

            values[read] = input.readInt();
        }

        for (int i = 0, j = count - 1; i < j; i++, j--)
        {
            int swap  = values[i];
            values[i] = values[j];
            values[j] = swap;
        }

        sink.add(INSTANCE, values);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier)
    {
        visitor.visitIntRowEnd((int[])supplier.next());
    }

    public final void writeState(DataOutput output, ValueSupplier supplier)
        throws IOException
    {
        // Tag byte 1. read does not consume it.
        output.writeByte(1);

        int[] values = (int[])supplier.next();
        int count = values.length;
        output.writeInt(count);

        while (count-- > 0)
        {
            output.writeInt(values[count]);
        }
    }
}
