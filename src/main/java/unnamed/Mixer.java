/*
 * Scrambles a long with a key, and declares a MuxCodec base whose isKnownType returns false for
 * every id.
 */
package unnamed;

public abstract class Mixer
    implements MuxCodec
{
    public static long mix(long value, long key)
    {
        value = value ^ (key ^ 0xc1c98f8add77cd7aL);

        // Bit 14 of the keyed value picks one of two shift-and-mask mixes.
        value = (value & 0x4000) == 0
            ? value << 17 ^ value >>> 47 ^ (value & 0x10052b5caddL)   << 7
            : value << 43 ^ value >>> 13 ^ (value >>> 7 & 0x92ed0009f04bL);

        return value;
    }

    public final boolean isKnownType(byte id)
    {
        StringBuffer   buffer;

        buffer = new StringBuffer().append("Communication Error ").append(id);

        return false;
    }
}
