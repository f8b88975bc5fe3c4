/*
 * Abstract drawing surface that subclasses implement; it holds the fill colour, the stroke colour
 * and the size. drawPixel and drawRun take only an x position, while the row comes separately
 * through setRowY. Region operations take a Bounds, and drawPixels copies a pixel array.
 */
package unnamed;

public abstract class Renderer {
    public int fillColor = -1;
    public int strokeColor = -16777216;
    public int width;
    public int height;

    public abstract boolean isVisible();

    public abstract void draw();

    public abstract void setFillColor(int color);

    public abstract void drawPixel(int x, int alpha);

    public abstract void drawRun(int x, int length, int alpha);

    public abstract void paintRegion(Bounds bounds);

    public abstract void fillRegion(Bounds bounds);

    public abstract boolean setSize(int width, int height);

    public abstract void setStrokeColor(int color);

    public abstract void setRowY(int y);

    public abstract void drawPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height);
}
