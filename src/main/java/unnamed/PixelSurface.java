package unnamed;

public abstract class PixelSurface extends Renderer {

    // --- Render target: image-backed vs array-backed ---
    public final boolean arrayBacked;

    // --- Pixel buffer for array-backed surfaces ---
    public int[] pixels;

    public int lastX;

    public int rowY;

    public int minX;

    public Bitmap raster;

    public PixelSurface(boolean isArrayBacked) {
        arrayBacked = isArrayBacked;
    }

    // --- Initialize the render target with given dimensions ---
    // Array-backed: allocates a one-row pixel array. Image-backed: creates a new Bitmap.
    // Returns true if the size changed.
    public boolean setSize(int w, int h) {
        boolean changed = false;
        // width and height hold the current size. A repeat call with the same size
        // allocates nothing and returns false.
        if (w != this.width || h != this.height) {
            if (this.arrayBacked) {
                // An array-backed surface holds one row of w pixels, and h is only recorded.
                this.pixels = new int[w];
            } else {
                this.raster = new Bitmap(w, h);
            }
            this.width = w;
            this.height = h;
            this.fillRegion(null);
            changed = true;
        }
        return changed;
    }

    // --- Reset the row state ---
    // Resets lastX and rowY and returns false.
    public final boolean isVisible() {
        // Integer.MIN_VALUE marks that no pixel has been drawn on this row yet. This method always
        // returns false.
        this.lastX = Integer.MIN_VALUE;
        this.rowY = Integer.MIN_VALUE;
        return false;
    }

    // --- Draw the frame to the renderer target ---
    public void draw() {

    }

    // --- Set current row Y coordinate ---
    // Stores the Y coordinate for subsequent drawPixel calls and resets lastX.
    public void setRowY(int y) {
        this.rowY = y;
        this.lastX = Integer.MIN_VALUE;
    }

    // --- Draw a single pixel to the renderer target ---
    // Array-backed: writes to array with alpha blending against the stroke color. When a gap in rendering is detected, clears intermediate pixels. Image-backed: blends a one-pixel run into the raster.
    public final void drawPixel(int x, int alpha) {
        if (arrayBacked) {
            int prevI;
            // Skipped pixels between the last drawn x and this one are zeroed. The first pixel of
            // a row sets minX instead.
            if (x > (prevI = this.lastX) + 1) {
                if (this.lastX != Integer.MIN_VALUE) {
                    for (int i = prevI + 1; i < x; ) {
                        this.pixels[i++] = 0;
                    }
                } else {
                    this.minX = x;
                }
            }
            this.lastX = x;
            // 65025 is 255*255, meaning both alphas are full, so the color is stored as is.
            // Otherwise the product's high byte becomes the alpha, e.g. 128*255=32640 gives 127.
            if ((alpha = (this.strokeColor >>> 24) * (alpha & 255)) == 65025) {
                this.pixels[x] = this.strokeColor;
            } else {
                this.pixels[x] = alpha << 16 & -16777216 | this.strokeColor & 16777215;
            }
        } else {
            this.raster.blendRun(x, this.rowY, 1, this.strokeColor, alpha);
        }
    }

    // --- Draw a horizontal run of pixels ---
    // Same as drawPixel but fills len consecutive pixels.
    public final void drawRun(int x, int len, int alpha) {
        if (this.arrayBacked) {
            int prevI;
            if (x > (prevI = this.lastX) + 1) {
                if (this.lastX != Integer.MIN_VALUE) {
                    for (int i = prevI + 1; i < x; ) {
                        this.pixels[i++] = 0;
                    }
                } else {
                    this.minX = x;
                }
            }
            // lastX becomes the run's last pixel, e.g. x=10 with len=4 gives 13. A len of 0 writes
            // no run pixels.
            this.lastX = x + len - 1;
            if ((alpha = (this.strokeColor >>> 24) * (alpha & 255)) == 65025) {
                // alpha is reused to hold the final color written across the run.
                alpha = this.strokeColor;
            } else {
                alpha = alpha << 16 & -16777216 | this.strokeColor & 16777215;
            }
            while (len-- > 0) {
                this.pixels[x++] = alpha;
            }
        } else {
            this.raster.blendRun(x, this.rowY, len, this.strokeColor, alpha);
        }
    }

    // --- Set the background color that fillRegion uses ---
    public final void setFillColor(int color) {
        this.fillColor = Bitmap.premultiply(color);
    }

    // --- Set the color used for drawing pixels ---
    public final void setStrokeColor(int color) {
        // Array-backed surfaces keep the color as given because it is written straight into
        // pixels. Other surfaces convert it for Bitmap.
        this.strokeColor = this.arrayBacked ? color : Bitmap.premultiply(color);
    }
}
