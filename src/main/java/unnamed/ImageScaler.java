/*
 * Resizes a PixelBuffer's packed ARGB pixels to a target size. Mode 0 samples a 3x3 weighted
 * kernel around the nearest source pixel, mode 1 blends four neighbours bilinearly in 8-bit fixed
 * point, and any other mode takes the nearest pixel. Source coordinates come from x * width /
 * targetWidth and y * height / targetHeight. clamp keeps every neighbour read inside the source,
 * so edge pixels are reused at borders.
 */
package unnamed;

public final class ImageScaler {
	private static final int SCALE_MODE_SMOOTH = 0;
	private static final int SCALE_MODE_BILINEAR = 1;
	public static final int[] SMOOTH_KERNEL;

	public static PixelBuffer scale(PixelBuffer buffer, int targetWidth, int targetHeight, int mode) {
		try {
			// A non-positive target size or a null buffer returns null.
			if (targetWidth > 0 && targetHeight > 0 && buffer != null) {
				int width = buffer.getWidth();
				int height = buffer.getHeight();
				int[] pixels = buffer.getPixels();
				if (width == targetWidth && height == targetHeight) {
					// An unchanged size returns the same buffer object, not a new one.
					return buffer;
				} else {
					int[] scaled = new int[targetWidth * targetHeight];
					switch (mode) {
						case SCALE_MODE_SMOOTH:
							return scaleSmooth(pixels, width, height, scaled, targetWidth, targetHeight);
						case SCALE_MODE_BILINEAR:
							return scaleBilinear(pixels, width, height, scaled, targetWidth, targetHeight);
						default:
							return scaleNearest(pixels, width, height, scaled, targetWidth, targetHeight);
					}
				}
			} else {
				return null;
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory, most likely on the target array, returns null instead of
			// throwing.
			return null;
		}
	}

	private static PixelBuffer scaleSmooth(int[] pixels, int width, int height, int[] scaled, int targetWidth, int targetHeight) {
		for (int y = 0; y < targetHeight; ++y) {
			for (int x = 0; x < targetWidth; ++x) {
				scaled[y * targetWidth + x] = sampleKernel(pixels, width, height, SMOOTH_KERNEL, 3, 3, x * width / targetWidth, y * height / targetHeight);
			}
		}

		return new IntPixelBuffer(scaled, targetWidth, targetHeight);
	}

	private static PixelBuffer scaleNearest(int[] pixels, int width, int height, int[] scaled, int targetWidth, int targetHeight) {
		for (int y = 0; y < targetHeight; ++y) {
			for (int x = 0; x < targetWidth; ++x) {
				// Truncating division picks the source pixel at or left of and above the scaled
				// position.
				scaled[y * targetWidth + x] = pixels[(y * height / targetHeight) * width + x * width / targetWidth];
			}
		}

		return new IntPixelBuffer(scaled, targetWidth, targetHeight);
	}

	private static PixelBuffer scaleBilinear(int[] pixels, int width, int height, int[] scaled, int targetWidth, int targetHeight) {
		for (int y = 0; y < targetHeight; ++y) {
			for (int x = 0; x < targetWidth; ++x) {
				// Source position in 24.8 fixed point.
				int sourceY = (y * height << 8) / targetHeight;
				int sourceX = (x * width << 8) / targetWidth;
				// The low 8 bits are the blend weight toward the next pixel: width 4 to 8 at x = 3
				// gives 3072 / 8 = 384, so sourceX is 1 and fractionX is 128, halfway.
				int fractionY = sourceY & 255;
				int fractionX = sourceX & 255;
				sourceY >>>= 8;
				sourceX >>>= 8;
				int topLeft = sourceY * width + sourceX;
				int topRight = sourceY * width + clamp(sourceX + 1, width);
				// At the last row or column clamp returns the same index, so the blend uses the
				// edge pixel twice.
				int bottomLeft = clamp(sourceY + 1, height) * width + sourceX;
				int bottomRight = clamp(sourceY + 1, height) * width + clamp(sourceX + 1, width);
				int color = Bitmap.mixColor(fractionY, Bitmap.mixColor(fractionX, pixels[topLeft], pixels[topRight]), Bitmap.mixColor(fractionX, pixels[bottomLeft], pixels[bottomRight]));
				scaled[y * targetWidth + x] = color;
			}
		}

		return new IntPixelBuffer(scaled, targetWidth, targetHeight);
	}

	/**
	 * Takes a weighted sum of the kernel window centred on centerX, centerY. Each channel is
	 * shifted into bits 16 to 23 (mask 16711680), weighted with FixedMath.multiplyWide and
	 * accumulated.
	 */
	private static int sampleKernel(int[] pixels, int width, int height, int[] kernel, int kernelWidth, int kernelHeight, int centerX, int centerY) {
		// Each channel sits in bits 16 to 23, so the start value 32768 is half of one channel
		// step.
		int alpha = 32768;
		int red = 32768;
		int green = 32768;
		int blue = 32768;

		for (int kx = 0; kx < kernelWidth; ++kx) {
			for (int ky = 0; ky < kernelHeight; ++ky) {
				// For a 3-wide kernel, kernelWidth >> 1 is 1, so the window is the centre pixel
				// and one on each side of it on each axis.
				int pixel = pixels[width * clamp(centerY - (kernelHeight >> 1) + ky, height) + clamp(centerX - (kernelWidth >> 1) + kx, width)];
				int weight = kernel[ky * kernelWidth + kx];
				int channel = pixel >>> 8 & 16711680;
				alpha += FixedMath.multiplyWide(channel, weight);
				channel = pixel & 16711680;
				red += FixedMath.multiplyWide(channel, weight);
				channel = pixel << 8 & 16711680;
				green += FixedMath.multiplyWide(channel, weight);
				channel = pixel << 16 & 16711680;
				blue += FixedMath.multiplyWide(channel, weight);
			}
		}

		// Capping at 16711680 keeps a channel sum from spilling into the next byte when the
		// channels are repacked.
		alpha = alpha > 16711680 ? 16711680 : alpha;
		red = red > 16711680 ? 16711680 : red;
		green = green > 16711680 ? 16711680 : green;
		blue = blue > 16711680 ? 16711680 : blue;
		// Masks drop the fraction bits and shift each channel back: alpha to bits 24 to 31, red
		// stays at 16 to 23, green to 8 to 15 and blue to 0 to 7.
		return (alpha & 16711680) << 8 | red & 16711680 | (green & 16711680) >> 8 | (blue & 16711680) >> 16;
	}

	/**
	 * Returns value limited to the range 0 to limit - 1.
	 */
	private static int clamp(int value, int limit) {
		if (value < 0) {
			value = 0;
		} else if (value >= limit) {
			value = limit - 1;
		}

		return value;
	}

	static {
		// Weights are in a 1:2:3 ratio for corners, edges and centre, and the nine sum to 65535.
		SMOOTH_KERNEL = new int[]{4369, 8738, 4369, 8738, 13107, 8738, 4369, 8738, 4369};
	}
}
