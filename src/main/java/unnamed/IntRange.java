package unnamed;

/**
 * A PixelBuffer backed by an integer array.
 *
 */
public final class IntRange extends PixelBuffer {

	public final int[] values;
	/**
	 * start holds the width and length the height, as getWidth and getHeight return them.
	 */
	public final int start;
	public final int length;


	/**
	 * Creates an IntRange from an integer array and two dimensions.
	 *
	 * @param values the pixel data
	 * @param start  the value returned by {@link #getWidth()}
	 * @param length the value returned by {@link #getHeight()}
	 */
	public IntRange(int[] values, int start, int length) {
		this.values = values;
		this.start = start;
		this.length = length;
	}
	/**
	 * Returns the integer pixel array.
	 *
	 * @return the pixel data
	 */
	public final int[] getPixels() {
		return this.values;
	}

	/**
	 * Returns the image width.
	 *
	 * @return the width in pixels
	 */
	public final int getWidth() {
		return this.start;
	}

	/**
	 * Returns the image height.
	 *
	 * @return the height in pixels
	 */
	public final int getHeight() {
		return this.length;
	}

	/**
	 * {@inheritDoc}
	 * Delegates to {@link ImageScaler#scale}.
	 */
	public final PixelBuffer crop(int factor, int rountType, int precision) {
		// The arguments pass unchanged to ImageScaler.scale; the result is whatever buffer it
		// returns.
		return ImageScaler.scale(this, factor, rountType, precision);
	}
}
