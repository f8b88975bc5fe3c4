package unnamed;

/**
 * Image type that ResourceCache stores and CacheKey receives through setFont.
 */
public abstract class PixelBuffer
{
    public abstract int[] getPixels();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract PixelBuffer crop(int x, int y, int length);
}
