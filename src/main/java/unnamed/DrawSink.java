package unnamed;

/**
 * Abstract receiver for font, color, mode, size and pixel settings.
 */
public abstract class DrawSink {
    public abstract void setFont(int font);

    public abstract void setColor(int color);

    public abstract void setMode(int mode);

    public abstract void setSize(int size);

    public abstract void setPixels(int count, byte[] data);
}
