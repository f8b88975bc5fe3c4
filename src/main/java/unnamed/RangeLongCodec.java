package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Codec for a pair of longs that is applied as a lookup; tagged 0x10.
 *
 * @see RangeDeleteCodec
 */

public final class RangeLongCodec implements Persistable, Codec {
    public static final RangeLongCodec INSTANCE = new RangeLongCodec();

    public static void enqueue(ItemSink reqs, LongPair r) {
        reqs.add(INSTANCE, r);
    }

    public final void read(DataInput input, ItemSink arena, RowLayout helper) throws IOException {
        readRange(input, arena);
    }

    public static void readRange(DataInput input, ItemSink reqs) throws IOException {
        // Values are read as length then endCount, the order writeState uses. The 0x10 tag is not
        // read here.
        LongPair r = new LongPair(input.readLong(), input.readLong());
        reqs.add(INSTANCE, r);
    }

    public final void applyTo(Visitor target, ValueSupplier supplier) {
        // The supplier must yield a LongPair. It is applied as a lookup.
        LongPair r = (LongPair) supplier.next();
        target.visitLookup(r);
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // Each entry takes 17 bytes: the tag byte, then length and endCount as 8-byte longs.
        output.writeByte(0x10);
        LongPair r = (LongPair) supplier.next();
        output.writeLong(r.length);
        output.writeLong(r.endCount);
    }

}
