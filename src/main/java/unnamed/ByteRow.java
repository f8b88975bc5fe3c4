package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteRow extends FlexClassBase {
	public byte[] data;

	public ByteRow(RowLayout layout) {
		super(layout);
		// data starts zero-filled, sized by layout.rowSize.
		this.data = new byte[layout.rowSize];
	}

	// order holds (field, direction) byte pairs; direction 1 reverses the comparison.
	public int compareData(byte[] order, FlexClassBase other) {
		int length = order.length;
		int index = 0;

		// order must hold at least one pair; index moves two bytes per round, once here and once
		// in the loop test.
		do {
			byte field = order[index++];
			int result;
			// Fields are compared in the listed order, and the first unequal field decides the
			// result.
			if ((result = ArrayUtils.compareBytes(this.data, ((ByteRow) other).data, this.layout.offsets[field], this.layout.descriptors[field] & 15)) != 0) {
				// index already points past the field byte, so this reads that field's direction
				// byte.
				if (order[index] == 1) {
					return -result;
				}

				return result;
			}
		} while (++index < length);

		return 0;
	}

	public int pushField(int field, int[] values, int offset) {
		return RowLayout.readValues(this.layout.descriptors[field], this.layout.offsets[field], this.data, values, offset);
	}

	public int pushField(int field, Object[] values, int offset) {
		// Object-valued lookups are not supported by this byte-backed class.
		throw new RuntimeException();
	}

	public void read(DataInput input) throws IOException {
		// The stream must begin with this layout's classId value, or the record is rejected before
		// its body is read.
		if (input.readInt() != this.layout.classId) {
			throw new IOException("FlexClass ID mismatch");
		} else {
			this.data = readBytes(input, input.readInt());
		}
	}

	private static byte[] readBytes(DataInput input, int length) throws IOException {
		if (length < 0) {
			throw new IOException("FlexClass length negative");
		}

		// At most 8192 bytes are allocated up front, so a huge declared length on a short stream
		// fails at EOF before much memory is used.
		byte[] bytes = new byte[Math.min(length, 8192)];
		int filled = 0;
		while (filled < length) {
			if (filled == bytes.length) {
				// Doubles, or jumps straight to length once doubling would pass it; for length
				// 20000 the sizes are 8192, 16384, 20000.
				byte[] grown = new byte[bytes.length > length / 2 ? length : bytes.length * 2];
				System.arraycopy(bytes, 0, grown, 0, filled);
				bytes = grown;
			}

			input.readFully(bytes, filled, bytes.length - filled);
			// readFully fills the whole requested range or throws, so filled can jump to the array
			// size.
			filled = bytes.length;
		}

		return bytes;
	}

	public void write(DataOutput output) throws IOException {
		// Writes classId, length, then raw bytes, the order read expects.
		output.writeInt(this.layout.classId);
		output.writeInt(this.data.length);
		output.write(this.data);
	}
}
