/*
 * Singleton codec for the flush marker: writeOp queues INSTANCE on an ItemSink with no value,
 * applyTo replays it as visitor.flush(), and writeState emits only the tag byte 18.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class FlushCodec implements Persistable {

    public static final FlushCodec INSTANCE = new FlushCodec();

    public FlushCodec() {
    }

    public static void writeOp(ItemSink target) {
        target.add(INSTANCE);
    }

    public final void applyTo(Visitor visitor, ValueSupplier args) {
        visitor.flush();
    }

    public final void writeState(DataOutput output, ValueSupplier values) throws IOException {
        output.writeByte(18);
    }
}
