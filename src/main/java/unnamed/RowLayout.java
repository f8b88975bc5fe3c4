package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The layout of a row. checksum is the byte size of a row's data, flags the class id written
 * before each row. Byte field i has descriptor data[i] (low nibble = width in bytes) at offset
 * mask[i] in the row bytes; object fields are read and written by items.
 */
public final class RowLayout {
    public int checksum;
    public int flags;
    public byte[] data;
    public short[] mask;
    public SerialObject[] items;

    public RowLayout(int flags, int checksum, byte[] data, short[] mask, SerialObject[] items) {
        this.flags = flags;
        this.checksum = checksum;
        this.data = data;
        this.mask = mask;
        this.items = items;
    }

    /**
     * A new empty row of this layout: bytes only, objects only, or both.
     */
    public final Object createView() {
        if (this.items.length == 0) {
            return new FlexClass(this);
        }
        if (this.data.length == 0) {
            return new ObjectFlex(this);
        }
        return new MixedFlex(this);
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
     * Layout: int flags, int checksum, int n + n descriptor bytes, int n + n offsets (short),
     * int n + n object type codes.
     */
    public static RowLayout read(DataInput in) throws IOException {
        int flags = in.readInt();
        int checksum = in.readInt();
        byte[] data = ArrayUtils.readBytes(in);
        short[] mask = ArrayUtils.readShorts(in);
        SerialObject[] items = new SerialObject[in.readInt()];
        for (int i = 0; i < items.length; i++) {
            byte type = in.readByte();
            if (type != StringSerializer.INSTANCE.typeCode()) {
                throw new IOException("unknown field type " + type);
            }
            items[i] = StringSerializer.INSTANCE;
        }
        return new RowLayout(flags, checksum, data, mask, items);
    }

    public final void write(DataOutput out) throws IOException {
        out.writeInt(this.flags);
        out.writeInt(this.checksum);
        out.writeInt(this.data.length);
        out.write(this.data);
        out.writeInt(this.mask.length);
        for (int i = 0; i < this.mask.length; i++) {
            out.writeShort(this.mask[i]);
        }
        out.writeInt(this.items.length);
        for (int i = 0; i < this.items.length; i++) {
            out.writeByte(this.items[i].typeCode());
        }
    }
}
