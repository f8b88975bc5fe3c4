package unnamed;

/**
 * A PixelBuffer backed by an integer array.
 *
 */
public final class IntPixelBuffer extends PixelBuffer {

	public final int[] pixels;
	public final int width;
	public final int height;


	/**
	 * Creates an IntPixelBuffer from an integer array and two dimensions.
	 *
	 * @param pixels the pixel data
	 * @param width  the value returned by {@link #getWidth()}
	 * @param height the value returned by {@link #getHeight()}
	 */
	public IntPixelBuffer(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}
	/**
	 * Returns the integer pixel array.
	 *
	 * @return the pixel data
	 */
	public final int[] getPixels() {
		return this.pixels;
	}

	/**
	 * Returns the image width.
	 *
	 * @return the width in pixels
	 */
	public final int getWidth() {
		return this.width;
	}

	/**
	 * Returns the image height.
	 *
	 * @return the height in pixels
	 */
	public final int getHeight() {
		return this.height;
	}

	/**
	 * {@inheritDoc}
	 * Delegates to {@link ImageScaler#scale}.
	 */
	public final PixelBuffer scale(int width, int height, int mode) {
		// The arguments pass unchanged to ImageScaler.scale; the result is whatever buffer it
		// returns.
		return ImageScaler.scale(this, width, height, mode);
	}
}
