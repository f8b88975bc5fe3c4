package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Codec for a pair of longs that is applied as a skip; tagged 0x0d.
 *
 * @see RangeLongCodec
 */

public final class RangeDeleteCodec implements Persistable, Codec {
    public static final RangeDeleteCodec INSTANCE = new RangeDeleteCodec();

    public static void enqueue(ItemSink reqs, LongPair r) {
        reqs.add(INSTANCE, r);
    }

    public final void read(DataInput input, ItemSink arena, RowLayout helper) throws IOException {
        readRange(input, arena);
    }

    public static void readRange(DataInput input, ItemSink reqs) throws IOException {
        LongPair r = new LongPair(input.readLong(), input.readLong());
        reqs.add(INSTANCE, r);
    }

    public final void applyTo(Visitor target, ValueSupplier supplier) {
        LongPair r = (LongPair) supplier.next();
        target.visitSkip(r);
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        output.writeByte(0x0d);
        LongPair r = (LongPair) supplier.next();
        output.writeLong(r.length);
        output.writeLong(r.endCount);
    }

}
