package unnamed;

/**
 * Image type that ResourceCache stores and LeafBlock receives through setImage.
 */
public abstract class PixelBuffer
{
    public abstract int[] getPixels();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract PixelBuffer scale(int width, int height, int mode);
}
