package unnamed;

/**
 * Decoder of images held in a byte array, starting at the given offset.
 */

public abstract class ImageDecoder {
    /**
     * MediaHandler passes the whole array length as len and treats any exception as no image.
     */
    public abstract PixelBuffer decode(byte[] allInput, int offs, int len);
}
