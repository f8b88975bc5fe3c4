/*
 * Records a finish operation that carries no values: write adds it to a sink, applyTo replays it
 * as visitor.finish, and writeState stores it as one byte.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class FinishCodec implements Persistable {
    public static final FinishCodec INSTANCE = new FinishCodec();

    public static void write(ItemSink sink) {
        sink.add(INSTANCE);
    }

    public final void applyTo(Visitor visitor, ValueSupplier supplier) {
        visitor.finish();
    }

    public final void writeState(DataOutput output, ValueSupplier supplier) throws IOException {
        // Tag byte 2 and no payload.
        output.writeByte(2);
    }
}
