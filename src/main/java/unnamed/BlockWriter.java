package unnamed;

/**
 * Frame command 7: fills a node's matrix {tx, ty, sx, sy, kx, ky} (16.16) from the operands at
 * pos and returns the position after them. Selectors: 0 full matrix (tx, ty, sx, sy, kx, ky),
 * 1 translation (tx, ty), 2 scale (sx, sy), 3 rotation (angle in degrees, px, py), 4 shear
 * (kx, ky), 5 linear (sx, sy, kx, ky), 6 and 7 nothing. The short form reads s16 operands in 8.8
 * and sets the matrix; the long form reads s32 operands in 16.16 and composes them onto the
 * current matrix.
 */
public final class BlockWriter
{
    private static final int[] OPERANDS = { 6, 2, 2, 3, 2, 4, 0, 0 };

    public static int writeShort(Block node, int sel, byte[] buf, int pos)
    {
        int[] v = new int[6];
        int n = OPERANDS[sel];
        for (int i = 0; i < n; i++, pos += 2)
        {
            v[i] = ByteCodec.readShort(buf, pos) << 8;
        }
        int[] m = node.matrix;
        switch (sel)
        {
            case 0: AffineStack.setMatrix(m, 0, v[0], v[1], v[2], v[3], v[4], v[5]); break;
            case 1: AffineStack.fillTranslation(m, 0, v[0], v[1]); break;
            case 2: AffineStack.fillScale(m, 0, v[0], v[1]); break;
            case 3: AffineStack.setRotation(m, 0, v[0], v[1], v[2]); break;
            case 4: AffineStack.fillShear(m, 0, v[0], v[1]); break;
            case 5: AffineStack.setLinear(m, 0, v[0], v[1], v[2], v[3]); break;
        }
        return pos;
    }

    public static int writeLong(Block node, int sel, byte[] buf, int pos)
    {
        int[] v = new int[6];
        int n = OPERANDS[sel];
        for (int i = 0; i < n; i++, pos += 4)
        {
            v[i] = ByteCodec.readInt(buf, pos);
        }
        int[] m = node.matrix;
        switch (sel)
        {
            case 0: AffineStack.composeFull(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1], v[2], v[3], v[4], v[5]); break;
            case 1: AffineStack.composeOffset(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1]); break;
            case 2: AffineStack.composeScaled(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1]); break;
            case 3: AffineStack.composeRotated(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1], v[2]); break;
            case 4: AffineStack.composeSkewed(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1]); break;
            case 5: AffineStack.composeLinear(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], v[0], v[1], v[2], v[3]); break;
        }
        return pos;
    }
}
