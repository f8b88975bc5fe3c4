/*
 * Exposes a platform Image as a PixelBuffer, reading its size directly and copying its pixels on
 * demand, while scaling is handed to ImageScaler.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageWrapper extends PixelBuffer {
   public final Image image;

   public ImageWrapper(Image image) {
      this.image = image;
   }

   public final int[] getPixels() {
      int width = this.image.getWidth();
      int height = this.image.getHeight();
      int[] pixels = new int[width * height];
      // Scan length equals width, so the pixel at (x, y) lands at index y * width + x; each call
      // allocates and fills a new array.
      this.image.getRGB(pixels, 0, width, 0, 0, width, height);
      return pixels;
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final PixelBuffer scale(int width, int height, int mode) {
      return ImageScaler.scale(this, width, height, mode);
   }
}
