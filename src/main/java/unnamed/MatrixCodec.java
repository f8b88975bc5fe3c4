/*
 * Encodes and decodes an array of int pairs as a queued item. send and readPairs add the array to
 * an ItemSink together with this codec, and applyTo later hands it to a Visitor's visitMatrix.
 * writeState emits type byte 19, the count and then the pairs from last to first.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class MatrixCodec implements Persistable,Codec
{
    public static final MatrixCodec INSTANCE = new MatrixCodec();
    public static void send(ItemSink sink,int[][] pairs)
    {
        sink.add(INSTANCE,pairs);
    }
    
    public final void read(DataInput input,ItemSink sink,RowLayout layout)
        throws IOException
    {
        readPairs(input,sink);
    }
    
    public static void readPairs(DataInput input,ItemSink sink)
        throws IOException
    {
        // The type byte is not read here; the caller has already consumed it.
        int count = input.readInt();
        if (count < 0) {
            throw new IOException("Invalid pair count: " + count);
        }
        // Capacity starts at no more than 1024 and doubles up to count, so a large count is not
        // allocated before its data arrives; the long product keeps the doubling from overflowing
        // int.
        int[][] pairs = new int[Math.min(count, 1024)][];
        int read = 0;
        while (read < count) {
            if (read == pairs.length) {
                int[][] grown = new int[(int)Math.min(count, 2L * pairs.length)][];
                System.arraycopy(pairs, 0, grown, 0, read);
                pairs = grown;
            }
            int first = input.readInt();
            int second = input.readInt();
            pairs[read++] = new int[] { first, second };
        }
        // Pairs arrive last-first, so reversing restores their order: written as c, b, a, they are
        // read as [c, b, a] and stored as [a, b, c].
        for (int low = 0, high = count - 1; low < high; low++, high--) {
            int[] tmp = pairs[low];
            pairs[low] = pairs[high];
            pairs[high] = tmp;
        }
        sink.add(INSTANCE,pairs);
    }
    
    public final void applyTo(Visitor visitor,ValueSupplier values)
    {
        int[][] pairs = (int[][])values.next();
        visitor.visitMatrix(pairs);
    }
    
    public final void writeState(DataOutput output,ValueSupplier values)
        throws IOException
    {
        output.writeByte(19);
        int[][] pairs = (int[][])values.next();
        int count = pairs.length;
        output.writeInt(count);
        while ((count--) > 0)
        {
            output.writeInt(pairs[count][0]);
            output.writeInt(pairs[count][1]);
        } 
    }
}
