/*
 * Moves a skip, a pair of longs, between an ItemSink, a stream and a Visitor. enqueue and
 * readRange queue the pair with INSTANCE as its codec, writeState emits it after a 0x0d tag, and
 * applyTo replays it through visitSkip.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Codec for a pair of longs that is applied as a skip; tagged 0x0d.
 *
 * @see LookupCodec
 */

public final class SkipCodec implements Persistable, Codec {
    public static final SkipCodec INSTANCE = new SkipCodec();

    public static void enqueue(ItemSink sink, LongPair r) {
        sink.add(INSTANCE, r);
    }

    public final void read(DataInput input, ItemSink sink, RowLayout layout) throws IOException {
        readRange(input, sink);
    }

    public static void readRange(DataInput input, ItemSink sink) throws IOException {
        LongPair r = new LongPair(input.readLong(), input.readLong());
        sink.add(INSTANCE, r);
    }

    public final void applyTo(Visitor target, ValueSupplier supplier) {
        LongPair r = (LongPair) supplier.next();
        target.visitSkip(r);
    }

    /**
     * A record is 17 bytes: the tag, then first and second. read takes only the two longs, so
     * whoever calls it must already have consumed the tag.
     */
    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        output.writeByte(0x0d);
        LongPair r = (LongPair) supplier.next();
        output.writeLong(r.first);
        output.writeLong(r.second);
    }

}
