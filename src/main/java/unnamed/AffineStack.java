/*
 * Keeps a stack of 2D affine matrices in one int array, six ints per level, and maps integer
 * points through the top one. push multiplies the current matrix by a new one into the next six
 * slots and raises depth, and pop lowers it again, so the matrix underneath is untouched. Points
 * are shifted left 8 bits before being multiplied by the 16.16 scale and shear terms, and the sum
 * is shifted back after the translation is added, so translations are held in 1/256 units. The
 * static compose, set and fill helpers write a matrix at any index of any int array.
 */
package unnamed;

public final class AffineStack {
    /** Stacked matrices of six ints each: tx, ty, sx, sy, kx, ky; scales are 16.16 fixed point. */
    public int[] matrices;

    /** Index of the current matrix in matrices. */
    public int depth;

    /**
     * Starts with room for four matrices (24 ints) and puts the identity at index 0: zero
     * translation and both scales 65536, which is 1.0 in 16.16.
     */
    public AffineStack() {
        depth = 0;
        matrices = new int[24];
        matrices[0] = 0;
        matrices[1] = 0;
        matrices[2] = 65536;
        matrices[3] = 65536;
        matrices[4] = 0;
        matrices[5] = 0;
    }

    /**
     * Computes tx + sx*x + kx*y for the current matrix. Because x and y are shifted left 8 and the
     * sum right 8, tx is in 1/256 units; with unit scale, no shear and tx = 2560, x = 1 gives
     * (2560 + 256) >> 8 = 11.
     */
    private int mapX(int x, int y) {
        int tx = matrices[depth];
        int a = matrices[depth + 2];
        int c = matrices[depth + 4];
        int result;
        // A scale of exactly 0x10000 takes the plain shift and skips the multiply.
        if (a != 0x10000) {
            result = tx + FixedMath.multiplyWide(x << 8, a);
        } else {
            result = tx + (x << 8);
        }
        if (c != 0) result += FixedMath.multiplyWide(y << 8, c);

        return (result) >> 8;
    }

    /**
     * The y counterpart, ty + sy*y + ky*x; note ky pairs with x here, while kx pairs with y in
     * mapX.
     */
    private int mapY(int x, int y) {
        int ty = matrices[depth + 1];
        int b = matrices[depth + 3];
        int d = matrices[depth + 5];
        int result;
        if (b != 0x10000) {
            result = ty + FixedMath.multiplyWide(y << 8, b);
        } else {
            result = ty + (y << 8);
        }

        if (d != 0) result += FixedMath.multiplyWide(x << 8, d);

        return (result) >> 8;
    }

    public final void transformPoint(PathIterator p, int x, int y) {
        p.x = mapX(x, y);
        p.y = mapY(x, y);
    }

    public final void transformPoints(PathIterator segment, int x1, int y1, int x2, int y2) {
        segment.x1 = mapX(x1, y1);
        segment.y1 = mapY(x1, y1);
        segment.x2 = mapX(x2, y2);
        segment.y2 = mapY(x2, y2);
    }

    /**
     * The first two points go through transformPoints, and the third is mapped the same way.
     */
    public final void transformPointsExt(PathIterator segment, int x1, int y1, int x2, int y2, int x3, int y3) {
        transformPoints(segment, x1, y1, x2, y2);
        segment.x3 = mapX(x3, y3);
        segment.y3 = mapY(x3, y3);
    }

    public final int getOriginX() {
        return matrices[depth];
    }

    public final int getOriginY() {
        return matrices[depth + 1];
    }

    public final int getScaleX() {
        return matrices[depth + 2];
    }

    public final int getScaleY() {
        return matrices[depth + 3];
    }

    /**
     * Sets the translation to where (x, y) lands under the current matrix, so the origin moves
     * within the current coordinates while scale and shear stay. From the identity, translate(10,
     * 20) gives tx = 2560 and ty = 5120. The >> 8 then << 8 leaves the low 8 bits zero.
     */
    public final void translate(int x, int y) {
        matrices[depth + 0] = mapX(x, y) << 8;
        matrices[depth + 1] = mapY(x, y) << 8;
    }

    /**
     * Overwrites only the two scale terms of the current matrix; nothing is composed, and shear
     * and translation stay.
     */
    public final void setScale(int sx, int sy) {
        matrices[depth + 2] = sx;
        matrices[depth + 3] = sy;
    }

    /**
     * Runs before push writes the next six slots, growing the array through ArrayUtils.resizeInts
     * once those slots would reach its end.
     */
    private void ensureCapacity() {
        if (depth + 6 >= matrices.length) {
            matrices = ArrayUtils.resizeInts(matrices, 6);
        }
    }

    /**
     * Returns to the matrix below, which push never wrote; each pop should match an earlier push,
     * as depth has no lower bound here.
     */
    public final void pop() {
        depth -= 6;
    }

    /**
     * Arguments are tx, ty, sx, sy, kx, ky of the new matrix, which acts first: its translation
     * passes through the current scale and shear before the current translation is added.
     */
    public final void push(int a, int b, int c, int d, int e, int f) {
        ensureCapacity();

        composeFull(matrices, depth + 6, matrices[depth], matrices[depth + 1], matrices[depth + 2], matrices[depth + 3],
                matrices[depth + 4], matrices[depth + 5],
                a, b, c, d, e, f);
        depth += 6;
    }

    /**
     * Java evaluates arguments left to right, so the idx++ calls read values[start] through
     * values[start + 5] in order.
     */
    public final void readMatrix(int[] values, int start) {
        int idx = start;
        push(values[idx++], values[idx++], values[idx++], values[idx++], values[idx++], values[idx]);
    }

    /**
     * Writes the product at currentIndex: the four linear terms form a 2x2 matrix product, and the
     * second translation is mapped through the first's linear part plus tx, ty. Since the first
     * matrix arrives as copied values, currentIndex may overlap its own slots.
     */
    public static void composeFull(int[] current, int currentIndex, int tx, int ty, int sx, int sy, int kx, int ky, int tx2, int ty2, int sx2, int sy2, int kx2, int ky2) {
        current[currentIndex + 2] = FixedMath.multiplyWide(sx, sx2) + FixedMath.multiplyWide(kx, ky2);
        current[currentIndex + 5] = FixedMath.multiplyWide(ky, sx2) + FixedMath.multiplyWide(sy, ky2);
        current[currentIndex + 4] = FixedMath.multiplyWide(sx, kx2) + FixedMath.multiplyWide(kx, sy2);
        current[currentIndex + 3] = FixedMath.multiplyWide(ky, kx2) + FixedMath.multiplyWide(sy, sy2);
        current[currentIndex] = FixedMath.multiplyWide(sx, tx2) + FixedMath.multiplyWide(kx, ty2) + tx;
        current[currentIndex + 1] = FixedMath.multiplyWide(ky, tx2) + FixedMath.multiplyWide(sy, ty2) + ty;
    }

    /**
     * Composes with a rotation by angle about (px, py): sx = sy = cos, kx = -sin, ky = sin, and a
     * translation of px - cos*px + sin*py and py - sin*px - cos*py, which keeps the pivot in
     * place.
     */
    public static void composeRotated(int[] out, int index, int tx, int ty, int sx, int sy, int kx, int ky, int angle, int px, int py) {
        int cos = FixedMath.cosFixed(angle);
        int sin = FixedMath.sinFixed(angle);
        int tmpTranslateX = (px - FixedMath.multiplyWide(px, cos)) + FixedMath.multiplyWide(py, sin);
        int tmpTranslateY = (py - FixedMath.multiplyWide(px, sin)) - FixedMath.multiplyWide(py, cos);
        out[index + 2] = FixedMath.multiplyWide(sx, cos) + FixedMath.multiplyWide(kx, sin);
        out[index + 5] = FixedMath.multiplyWide(ky, cos) + FixedMath.multiplyWide(sy, sin);
        out[index + 4] = FixedMath.multiplyWide(sx, -sin) + FixedMath.multiplyWide(kx, cos);
        out[index + 3] = FixedMath.multiplyWide(ky, -sin) + FixedMath.multiplyWide(sy, cos);
        out[index] = FixedMath.multiplyWide(sx, tmpTranslateX) + FixedMath.multiplyWide(kx, tmpTranslateY) + tx;
        out[index + 1] = FixedMath.multiplyWide(ky, tmpTranslateX) + FixedMath.multiplyWide(sy, tmpTranslateY) + ty;
    }

    /**
     * Right-multiplies by a pure scale: sx and ky take scaleX, kx and sy take scaleY, and the
     * translation is copied, since scaling about the origin leaves it fixed.
     */
    public static void composeScaled(int[] out, int index, int tx, int ty, int sx, int sy, int kx, int ky, int scaleX, int scaleY) {
        out[index + 2] = FixedMath.multiplyWide(sx, scaleX);
        out[index + 5] = FixedMath.multiplyWide(ky, scaleX);
        out[index + 4] = FixedMath.multiplyWide(kx, scaleY);
        out[index + 3] = FixedMath.multiplyWide(sy, scaleY);
        out[index] = tx;
        out[index + 1] = ty;
    }

    /**
     * Right-multiplies by a shear with a 1.0 diagonal, kx = skewX and ky = skewY, as 16.16 values;
     * the translation is copied.
     */
    public static void composeSkewed(int[] out, int index, int tx, int ty, int sx, int sy, int kx, int ky, int skewX, int skewY) {
        out[index + 2] = sx + FixedMath.multiplyWide(kx, skewY);
        out[index + 5] = ky + FixedMath.multiplyWide(sy, skewY);
        out[index + 4] = FixedMath.multiplyWide(sx, skewX) + kx;
        out[index + 3] = FixedMath.multiplyWide(ky, skewX) + sy;
        out[index] = tx;
        out[index + 1] = ty;
    }

    /**
     * The same linear product as composeFull, but the first matrix's translation is kept as is.
     */
    public static void composeLinear(int[] buffer, int offset, int tx, int ty, int sx, int sy, int kx, int ky, int sx2, int sy2, int kx2, int ky2) {
        buffer[offset + 2] = FixedMath.multiplyWide(sx, sx2) + FixedMath.multiplyWide(kx, ky2);
        buffer[offset + 5] = FixedMath.multiplyWide(ky, sx2) + FixedMath.multiplyWide(sy, ky2);
        buffer[offset + 4] = FixedMath.multiplyWide(sx, kx2) + FixedMath.multiplyWide(kx, sy2);
        buffer[offset + 3] = FixedMath.multiplyWide(ky, kx2) + FixedMath.multiplyWide(sy, sy2);
        buffer[offset] = tx;
        buffer[offset + 1] = ty;
    }

    /**
     * Keeps the linear terms and moves the translation by (dx, dy) mapped through them, in the
     * units of tx and ty.
     */
    public static void composeOffset(int[] out, int off, int tx, int ty, int sx, int sy, int kx, int ky, int dx, int dy) {
        out[off + 2] = sx;
        out[off + 5] = ky;
        out[off + 4] = kx;
        out[off + 3] = sy;
        out[off] = FixedMath.multiplyWide(sx, dx) + FixedMath.multiplyWide(kx, dy) + tx;
        out[off + 1] = FixedMath.multiplyWide(ky, dx) + FixedMath.multiplyWide(sy, dy) + ty;
    }

    public static void setMatrix(int[] m, int i, int tx, int ty, int sx, int sy, int kx, int ky) {
        m[i] = tx;
        m[i + 1] = ty;
        m[i + 2] = sx;
        m[i + 3] = sy;
        m[i + 4] = kx;
        m[i + 5] = ky;
    }

    /**
     * Writes the bare rotation matrix that composeRotated multiplies by, with the same pivot
     * translation.
     */
    public static void setRotation(int[] m, int i, int angle, int px, int py) {
        int cos = FixedMath.cosFixed(angle);
        int sin = FixedMath.sinFixed(angle);
        int tx = (px - FixedMath.multiplyWide(px, cos)) + FixedMath.multiplyWide(py, sin);
        int ty = (py - FixedMath.multiplyWide(px, sin)) - FixedMath.multiplyWide(py, cos);
        m[i + 0] = tx;
        m[i + 1] = ty;
        m[i + 2] = cos;
        m[i + 3] = cos;
        m[i + 4] = -sin;
        m[i + 5] = sin;
    }

    /**
     * Arguments go in storage order sx, sy, kx, ky, with zero translation.
     */
    public static void setLinear(int[] m, int i, int a, int b, int c, int d) {
        m[i + 0] = 0;
        m[i + 1] = 0;
        m[i + 2] = a;
        m[i + 3] = b;
        m[i + 4] = c;
        m[i + 5] = d;
    }

    /** Unit scale with the given shear terms. */
    public static void fillShear(int[] m, int i, int kx, int ky) {
        m[i] = 0;
        m[i + 1] = 0;
        m[i + 2] = 65536;
        m[i + 3] = 65536;
        m[i + 4] = kx;
        m[i + 5] = ky;
    }

    public static void fillScale(int[] m, int i, int sx, int sy) {
        m[i] = 0;
        m[i + 1] = 0;
        m[i + 2] = sx;
        m[i + 3] = sy;
        m[i + 4] = 0;
        m[i + 5] = 0;
    }

    /**
     * Unit scale of 65536 and no shear.
     */
    public static void fillTranslation(int[] m, int i, int tx, int ty) {
        m[i] = tx;
        m[i + 1] = ty;
        m[i + 2] = 65536;
        m[i + 3] = 65536;
        m[i + 4] = 0;
        m[i + 5] = 0;
    }
}
