/*
 * Compares FlexClassBase objects using a byte array read from a stream, and can write that array
 * back as a length followed by the bytes. data is null until read runs.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class RowOrder
    implements ValueComparator, Streamable
{
    private byte[] data;

    public final int compare(Object object1, Object object2)
    {
        return ((FlexClassBase)object1).compareData(data, (FlexClassBase)object2);
    }

    public final void read(DataInput input)
        throws IOException
    {
        int length = input.readInt();

        if (length < 0)
        {
            throw new ProtocolException("negative data length " + length);
        }

        // Capacity starts at no more than 8192 bytes and doubles as data arrives. A length of
        // 20000 reads into 8192 bytes, then 16384, then 20000.
        byte[] buffer = new byte[Math.min(length, 8192)];
        int filled = 0;

        while (filled < length)
        {
            if (filled == buffer.length)
            {
                byte[] grown = new byte[(int) Math.min((long) length, (long) filled * 2)];
                System.arraycopy(buffer, 0, grown, 0, filled);
                buffer = grown;
            }

            input.readFully(buffer, filled, buffer.length - filled);
            filled = buffer.length;
        }

        data = buffer;
    }

    public final void write(DataOutput output)
        throws IOException
    {
        output.writeInt(data.length);
        output.write(data);
    }
}
