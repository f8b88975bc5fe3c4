package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Each value is stored as the tag byte 8 followed by the four-byte int; read reads only the
 * four value bytes, never the tag.
 */
public final class IndexCodec implements Persistable, Codec
{
    public static final IndexCodec INSTANCE = new IndexCodec();

    public IndexCodec() {
    }

    public static void writeInt(ItemSink target, int value) {
        target.add(INSTANCE, new Integer(value));
    }

    public final void read(DataInput in, ItemSink sink, RowLayout layout) throws IOException {
        readInt(in, sink);
    }

    public static void readInt(DataInput in, ItemSink target) throws IOException {
        int value = in.readInt();
        target.add(INSTANCE, new Integer(value));
    }

    public final void applyTo(Visitor visitor, ValueSupplier args) {
        // Takes exactly one argument from args, and it must be an Integer.
        int value = ((Integer) args.next()).intValue();
        visitor.visitIndex(value);
    }

    public final void writeState(DataOutput output, ValueSupplier values) throws IOException {
        output.writeByte(8);
        output.writeInt(((Integer) values.next()).intValue());
    }
}
