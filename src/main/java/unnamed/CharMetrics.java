package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A vector font. Glyph i is an OpcodeDecoder path in twips of em units at offset yOffsets[i] in
 * pixels; xOffsets[i] is its advance width in 1/256 em units; chars is sorted.
 */
public final class CharMetrics
{
    /** Font id. */
    public int left;
    /** Em size. */
    public int right;
    /** Ascent, descent and leading in em units; their sum is the line step. */
    public int top, bottom, advance;
    public short[] chars;
    public short[] xOffsets;
    public short[] yOffsets;
    public byte[] pixels;

    /**
     * Reads int id, em, ascent, descent, leading, then the length-prefixed arrays chars, xOffsets,
     * yOffsets (shorts) and pixels (bytes).
     */
    public static CharMetrics readFrom(DataInput in) throws IOException
    {
        CharMetrics font = new CharMetrics();
        font.left = in.readInt();
        font.right = in.readInt();
        font.top = in.readInt();
        font.bottom = in.readInt();
        font.advance = in.readInt();
        font.chars = ArrayUtils.readShorts(in);
        font.xOffsets = ArrayUtils.readShorts(in);
        font.yOffsets = ArrayUtils.readShorts(in);
        font.pixels = ArrayUtils.readBytes(in);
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
