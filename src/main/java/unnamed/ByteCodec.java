/*
 * Reads and writes big-endian integers in byte arrays, most significant byte first. Readers return
 * the value. Writers return the offset just past the bytes written, so calls can be chained, as
 * writeLong does. No method checks the array length.
 */
package unnamed;

public final class ByteCodec
{
    public static int readInt(byte[] bytes, int offset)
    {
        return (bytes[offset] & 0xff) << 24
             | (bytes[offset + 1] & 0xff) << 16 
             | (bytes[offset + 2] & 0xff) << 8
             | (bytes[offset + 3] & 0xff);
    }

    public static long readLong(byte[] bytes, int offset)
    {
        // The low half is masked to 32 bits so that its sign bit does not spill into the high
        // half.
        return ((long)readInt(bytes, offset) << 32)
             | (readInt(bytes, offset + 4) & 0xffffffffL);
    }

    public static int readUnsignedShort(byte[] bytes, int offset)
    {
        return (bytes[offset] & 0xff) << 8
             | (bytes[offset + 1] & 0xff);
    }

    public static int readShort(byte[] bytes, int offset)
    {
        // The first byte is not masked, so its sign carries through: bytes FF FE give -2, where
        // readUnsignedShort gives 65534.
        return (bytes[offset] << 8)
             | (bytes[offset + 1] & 0xff);
    }

    public static int readUnsignedMedium(byte[] bytes, int offset)
    {
        return (bytes[offset] & 0xff) << 16 
             | (bytes[offset + 1] & 0xff) << 8
             | (bytes[offset + 2] & 0xff);
    }

    public static int writeLong(long value, byte[] bytes, int offset)
    {
        return writeInt((int)(value & (long)0xffffffff), bytes,
                        writeInt((int)(value >>> 32), bytes, offset));
    }

    public static int writeInt(int value, byte[] bytes, int offset)
    {
        bytes[offset]     = (byte)((value >>> 24) & 0xff);
        bytes[offset + 1] = (byte)((value >>> 16) & 0xff);
        bytes[offset + 2] = (byte)((value >>> 8)  & 0xff);
        bytes[offset + 3] = (byte)((value)        & 0xff);

        return offset + 4;
    }

    public static int writeShort(int value, byte[] bytes, int offset)
    {
        bytes[offset]     = (byte)((value >>> 8) & 0xff);
        bytes[offset + 1] = (byte)((value)       & 0xff);

        return offset + 2;
    }
}
