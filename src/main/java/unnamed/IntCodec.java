package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Each value is stored as the tag byte 8 followed by the four-byte int; readInt reads only the
 * four value bytes, never the tag.
 */
public final class IntCodec implements Persistable, Codec
{
    public static final IntCodec INSTANCE;

    public IntCodec() {
    }

    public static void writeInt(ItemSink target, int value) {
        target.add(INSTANCE, new Integer(value));
    }

    public final void read(DataInput in, ItemSink manager, RowLayout entryResolver) throws IOException {
        readInt(in, manager);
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

    public final void writeState(DataOutput args, ValueSupplier values) throws IOException {
        args.writeByte(8);
        args.writeInt(((Integer) values.next()).intValue());
    }

    static {
        INSTANCE = new IntCodec();
    }
}
