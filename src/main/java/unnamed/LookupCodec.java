/*
 * Reads a pair of longs from a DataInput and queues it in an ItemSink under the shared instance.
 * Later the pair is either handed to a visitor's visitLookup or written back as the tag byte 0x10
 * followed by both longs.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Codec for a pair of longs that is applied as a lookup; tagged 0x10.
 *
 * @see SkipCodec
 */

public final class LookupCodec implements Persistable, Codec {
    public static final LookupCodec INSTANCE = new LookupCodec();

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
        target.visitLookup(r);
    }

    /**
     * The tag is written before the pair is taken from the supplier, so the byte order is tag,
     * then first, then second.
     */
    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        output.writeByte(0x10);
        LongPair r = (LongPair) supplier.next();
        output.writeLong(r.first);
        output.writeLong(r.second);
    }

}
