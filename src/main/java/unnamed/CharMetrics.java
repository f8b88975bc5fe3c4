package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A vector font. Glyph i is a PathDecoder path in twips of em units at offset
 * glyphOffsets[i] in glyphData; advances[i] is its advance width in 1/256 em units; chars is
 * sorted.
 */
public final class CharMetrics
{
    /** Font id. */
    public int id;
    /** Em size. */
    public int em;
    /** Ascent, descent and leading in em units; their sum is the line step. */
    public int ascent, descent, leading;
    public short[] chars;
    public short[] advances;
    public short[] glyphOffsets;
    public byte[] glyphData;

    /**
     * Reads int id, em, ascent, descent, leading, then the length-prefixed arrays chars, advances,
     * glyphOffsets (shorts) and glyphData (bytes).
     */
    public static CharMetrics readFrom(DataInput in) throws IOException
    {
        CharMetrics font = new CharMetrics();
        font.id = in.readInt();
        font.em = in.readInt();
        font.ascent = in.readInt();
        font.descent = in.readInt();
        font.leading = in.readInt();
        font.chars = ArrayUtils.readShorts(in);
        font.advances = ArrayUtils.readShorts(in);
        font.glyphOffsets = ArrayUtils.readShorts(in);
        font.glyphData = ArrayUtils.readBytes(in);
        return font;
    }

    /** Index of c in chars, or 0 when the font has no such glyph. */
    public final int glyphIndex(char c)
    {
        int low = 0;
        int high = chars.length - 1;
        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            int value = (char)chars[mid];
            if (value < c)
            {
                low = mid + 1;
            }
            else if (value > c)
            {
                high = mid - 1;
            }
            else
            {
                return mid;
            }
        }
        return 0;
    }
}
