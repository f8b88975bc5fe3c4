/*
 * Holds an ARGB raster, one int per pixel in row-major order, and draws into it. The pixel helpers
 * handle two 8-bit channels per multiply, red with blue and alpha with green. blendRun composites
 * a horizontal run over the existing pixels. fillRows and copyPixels overwrite rectangles, while
 * mixColor and premultiply only convert colors. No drawing method checks coordinates against width
 * and height.
 */
package unnamed;

public final class Bitmap
{
    public final int   width;
    public final int   height;
    public final int[] pixels;

    public Bitmap(int width, int height)
    {
        this.width   = width;
        this.height  = height;
        // The array has 8 slots beyond width * height.
        this.pixels  = new int[width * height + 8];
    }

    /**
     * Scales all four channels by factor/256, truncating. With factor alpha + 1, a channel of 200
     * at alpha 127 gives 200 * 128 >> 8 = 100.
     */
    private static int blendPixel(int factor, int color)
    {
        return  factor * ((color & 0xff00ff00) >>> 8) &     0xff00ff00
             | (factor *  (color &     0xff00ff)  >>> 8) &     0xff00ff;
    }

    /**
     * Scales only red and blue by factor/255, rounded. For 200 at factor 128, the sum is 25728;
     * adding 25728 >> 8 gives 25828, and shifting right by 8 gives 100.
     */
    private static int scalePixel(int factor, int color)
    {
        int rounded;
        return (rounded = factor * (color & 0xff00ff) + 0x800080) +
               ((rounded >> 8) & 0xff00ff) >>  8 & 0xff00ff;
    }

    /**
     * Source-over for premultiplied colors: each channel of dest is scaled by (255 - alpha)/255,
     * and source is added on top.
     */
    private static int combinePixel(int alpha, int source, int dest)
    {
        return dest = scalePixel(alpha = 0xff - alpha, dest)
                    +(scalePixel(alpha, dest >>> 8) << 8)
                    + source;
    }

    public static int mixColor(int alpha, int background, int foreground)
    {
        int rbBack     = background & 0xff00ff;
        int gBack      = (background >>> 8) & 0xff00ff;
        int rbBlended  = (((foreground & 0xff00ff) - rbBack) * alpha >>> 8) + rbBack & 0xff00ff;
        int gBlended   = ((((foreground >>> 8) & 0xff00ff) - gBack) * alpha >>> 8) + gBack;

        return rbBlended | (gBlended << 8 & 0xff00ff00);
    }

    public final void blendRun(int x, int y, int length, int color, int alpha)
    {
        if (color == 0)
        {
            return;
        }

        int min = y * this.width + x;

        if (alpha == 255 && color >>> 24 == 255)
        {
            while (length-- > 0)
            {
                this.pixels[min++] = color;
            }

            return;
        }

        int blended = blendPixel(alpha + 1, color);

        while (length > 0)
        {
            int existing = this.pixels[min];
            int combined = combinePixel(blended >>> 24, blended, existing);

            // Neighboring pixels equal to the one just blended take the same result without
            // recomputing it.
            do
            {
                this.pixels[min++] = combined;
            }

            while (--length > 0 && this.pixels[min] == existing);
        }
    }

    public static int premultiply(int argb)
    {
        int alpha;

        if ((alpha = argb >>> 24) == 255)
        {
            return argb;
        }

        if (alpha == 0)
        {
            return 0;
        }

        return blendPixel(alpha + 1, argb & 0xffffff)
             | argb & 0xff000000;
    }

    public final void fillRows(int x, int y, int rowWidth, int rows, int color)
    {
        int columns = rowWidth;

        while (rows-- > 0)
        {
            for (int min = y++ * this.width + x; columns-- > 0; this.pixels[min++] = color)
            {
            }

            columns = rowWidth;
        }
    }

    public final void copyPixels(
        int[] src, int srcOffset, int srcStride,
        int dstX, int dstY, int dstX2, int dstY2)
    {
        for (int row = dstY; row < dstY2; row++)
        {
            for (int col = dstX; col < dstX2; col++)
            {
                this.pixels[col + row * this.width] =
                    src[srcOffset + (col - dstX) + (row - dstY) * srcStride];
            }
        }
    }
}
