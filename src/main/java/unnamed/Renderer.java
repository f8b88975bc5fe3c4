package unnamed;

public abstract class Renderer {
    /**
     * In hex, fillColor -1 is 0xFFFFFFFF and strokeColor -16777216 is 0xFF000000.
     */
    public int fillColor = -1;
    public int strokeColor = -16777216;
    public int offsetX;
    public int offsetY;

    public abstract boolean isVisible();

    public abstract void draw();

    public abstract void setColor(int color);

    public abstract void moveTo(int x, int y);

    public abstract void drawRun(int x, int y, int length);

    public abstract void drawBounds(Bounds bounds);

    public abstract void clip(Bounds bounds);

    public abstract boolean contains(int x, int y);

    public abstract void setBlend(int mode);

    public abstract void setFillMode(int mode);

    public abstract void drawPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height);
}
