package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The layout of a row. rowSize is the byte size of a row's data, classId the class id written
 * before each row. Byte field i has descriptor descriptors[i] (low nibble = width in bytes) at
 * offset offsets[i] in the row bytes; object fields are read and written by objectFields.
 */
public final class RowLayout {
    public int rowSize;
    public int classId;
    public byte[] descriptors;
    public short[] offsets;
    public SerialObject[] objectFields;

    public RowLayout(int classId, int rowSize, byte[] descriptors, short[] offsets, SerialObject[] objectFields) {
        this.classId = classId;
        this.rowSize = rowSize;
        this.descriptors = descriptors;
        this.offsets = offsets;
        this.objectFields = objectFields;
    }

    /**
     * A new empty row of this layout: bytes only, objects only, or both.
     */
    public final Object createView() {
        if (this.objectFields.length == 0) {
            return new ByteRow(this);
        }
        if (this.descriptors.length == 0) {
            return new ObjectRow(this);
        }
        return new MixedRow(this);
    }

    /**
     * The field at off, big-endian over desc & 15 bytes; the first byte is signed, as in
     * ArrayUtils.compareBytes.
     */
    public static int readValue(byte desc, int off, byte[] row) {
        int width = desc & 15;
        int value = row[off];
        for (int i = 1; i < width; i++) {
            value = (value << 8) | (row[off + i] & 255);
        }
        return value;
    }

    /**
     * Stores the field at out[pos..] and returns the next pos. A field wider than 4 bytes gives
     * one int per 4 bytes, the leading (signed) part first.
     */
    public static int readValues(byte desc, int off, byte[] row, int[] out, int pos) {
        int width = desc & 15;
        int head = width > 4 ? width - ((width - 1) >> 2 << 2) : width;
        out[pos++] = readValue((byte) head, off, row);
        for (off += head, width -= head; width > 0; off += 4, width -= 4) {
            out[pos++] = readValue((byte) 4, off, row);
        }
        return pos;
    }

    /**
     * Layout: int classId, int rowSize, int n + n descriptor bytes, int n + n offsets (short),
     * int n + n object type codes.
     */
    public static RowLayout read(DataInput in) throws IOException {
        int classId = in.readInt();
        int rowSize = in.readInt();
        byte[] descriptors = ArrayUtils.readBytes(in);
        short[] offsets = ArrayUtils.readShorts(in);
        SerialObject[] objectFields = new SerialObject[in.readInt()];
        for (int i = 0; i < objectFields.length; i++) {
            byte type = in.readByte();
            if (type != StringSerializer.INSTANCE.typeCode()) {
                throw new IOException("unknown field type " + type);
            }
            objectFields[i] = StringSerializer.INSTANCE;
        }
        return new RowLayout(classId, rowSize, descriptors, offsets, objectFields);
    }

    public final void write(DataOutput out) throws IOException {
        out.writeInt(this.classId);
        out.writeInt(this.rowSize);
        out.writeInt(this.descriptors.length);
        out.write(this.descriptors);
        out.writeInt(this.offsets.length);
        for (int i = 0; i < this.offsets.length; i++) {
            out.writeShort(this.offsets[i]);
        }
        out.writeInt(this.objectFields.length);
        for (int i = 0; i < this.objectFields.length; i++) {
            out.writeByte(this.objectFields[i].typeCode());
        }
    }
}
