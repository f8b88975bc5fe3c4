/*
 * Decodes an encoded image slice with the MIDP Image.createImage and wraps it as a PixelBuffer.
 * Any exception during decoding returns null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends ImageDecoder {
   public final PixelBuffer decode(final byte[] data, final int offset, final int length) {
      ImageWrapper image = null;

      try {
         image = new ImageWrapper(Image.createImage(data, offset, length));
      } catch (Exception e) {
         // Undecodable data yields null.
      }

      return image;
   }
}
