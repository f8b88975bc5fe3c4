/*
 * Encodes an array of int pairs as tag byte 4, a count, then the pairs written from last to first,
 * and readPairs reverses them back. For [[1,2],[3,4]] the stream after the tag is 2, 3, 4, 1, 2,
 * and reading fills pairs[1] = [3,4] and then pairs[0] = [1,2]. The decoded array is handed to the
 * ItemSink with this codec, and applyTo later passes it to the visitor's visitGridEnd.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class GridEndCodec implements Persistable, SyncMarker, Codec {
	public static final GridEndCodec INSTANCE = new GridEndCodec();

	public static void encodeIntPairs(ItemSink sink, int[][] data) {
		sink.add(INSTANCE, data);
	}

	public final void read(DataInput input, ItemSink sink, RowLayout layout) throws IOException {
		readPairs(input, sink);
	}

	// Pairs are stored last to first after a leading count.
	public static void readPairs(DataInput input, ItemSink sink) throws IOException {
		int count = input.readInt();
		// A negative count is rejected before any array is allocated.
		if (count < 0) {
			throw new IOException("Pair count negative");
		}

		Vector read = new Vector();
		for (int i = 0; i < count; ++i) {
			read.addElement(new int[]{input.readInt(), input.readInt()});
		}

		int[][] pairs = new int[count][];
		for (int i = 0; i < count; ++i) {
			// Reverses read order, undoing the reversed write in writeState.
			pairs[count - 1 - i] = (int[]) read.elementAt(i);
		}

		sink.add(INSTANCE, pairs);
	}

	public final void applyTo(Visitor target, ValueSupplier stream) {
		target.visitGridEnd((int[][]) stream.next());
	}

	public final void writeState(DataOutput output, ValueSupplier stream) throws IOException {
		// read and readPairs begin with the count, so the stream must already be past this tag
		// byte when they are called.
		output.writeByte(4);
		int[][] value = (int[][]) stream.next();
		int count = value.length;
		output.writeInt(count);

		while (count-- > 0) {
			output.writeInt(value[count][0]);
			output.writeInt(value[count][1]);
		}

	}
}
