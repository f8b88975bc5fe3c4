package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class EntryCodec implements Persistable, Codec {
	public static final EntryCodec INSTANCE = new EntryCodec();

	public static void encodeEntry(ItemSink sink, LongPair key, Object value) {
		sink.add(INSTANCE, key, value);
	}

	/**
	 * Key is two longs; the value is a fresh row view from the layout that reads its own body.
	 */
	public final void read(DataInput input, ItemSink sink, RowLayout layout) throws IOException {
		LongPair pair = new LongPair(input.readLong(), input.readLong());
		StreamReader reader = (StreamReader) layout.createView();
		reader.read(input);
		sink.add(INSTANCE, pair, reader);
	}

	public final void applyTo(Visitor target, ValueSupplier stream) {
		// The stream must yield the key first, then the value.
		target.visitEntry((LongPair) stream.next(), stream.next());
	}

	public final void writeState(DataOutput output, ValueSupplier stream) throws IOException {
		// Tag 10 marks an entry; the rest mirrors read: two longs, then the value's own
		// bytes.
		output.writeByte(10);
		LongPair pair = (LongPair) stream.next();
		output.writeLong(pair.first);
		output.writeLong(pair.second);
		((Writable) stream.next()).write(output);
	}
}
