package unnamed;

/**
 * Signed big-endian values of 0 to 3 bytes; width w takes w bytes.
 */
public final class BitReader
{
    public static int readSigned(int width, byte[] data, int pos)
    {
        switch (width)
        {
            case 1:  return data[pos];
            case 2:  return ByteCodec.readShort(data, pos);
            case 3:  return ByteCodec.readUnsignedMedium(data, pos) << 8 >> 8;
            default: return 0;
        }
    }

    public static int byteCount(int width)
    {
        return width;
    }
}
