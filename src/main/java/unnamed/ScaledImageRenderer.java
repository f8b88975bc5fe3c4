/*
 * Fits an image into a box while keeping its aspect ratio. The box is scaled by the renderer's
 * path scale, and the image is resized by the smaller of the two axis ratios and drawn centred
 * from the path origin. The dirty bounds then grow to cover it.
 */
package unnamed;

public final class ScaledImageRenderer {
	public static void drawScaled(ClipRenderer renderer, Bounds dirty, PixelBuffer image, int boxWidth, int boxHeight) {
		// Values are 16.16 fixed point, with 65536 as 1.0; adding 32768 enlarges the box by half a
		// pixel for rounding.
		int availWidth = FixedMath.multiplyWide(renderer.pathState.getScaleX(), boxWidth << 16) + 32768;
		int availHeight = FixedMath.multiplyWide(renderer.pathState.getScaleY(), boxHeight << 16) + 32768;
		if (availWidth > 0 && availHeight > 0) {
			int imageWidth = image.getWidth() << 16;
			int imageHeight = image.getHeight() << 16;
			if (imageWidth > 0 && imageHeight > 0) {
				int scale;
				// The smaller ratio wins: a 200 x 50 image in a 100 x 100 box gives ratios of
				// about 0.5 and 2, so it is drawn at about 100 x 25, centred vertically.
				if ((scale = FixedMath.divideWide(availWidth, imageWidth)) > FixedMath.divideWide(availHeight, imageHeight)) {
					scale = FixedMath.divideWide(availHeight, imageHeight);
				}
				int drawWidth = FixedMath.multiplyWide(imageWidth, scale);
				int drawHeight = FixedMath.multiplyWide(imageHeight, scale);
				int drawX = renderer.pathState.getOriginX() + (availWidth - drawWidth >> 1);
				int drawY = renderer.pathState.getOriginY() + (availHeight - drawHeight >> 1);
				PixelBuffer scaled = null;
				try {
					// Passes 1 when the image is enlarged. If there is not enough memory to scale,
					// nothing is drawn.
					scaled = image.scale(drawWidth >> 16, drawHeight >> 16, scale > 65536 ? 1 : 0);
				} catch (OutOfMemoryError ignored) {
				}
				if (scaled != null) {
					renderer.drawPixels(scaled.getPixels(), 0, scaled.getWidth(), drawX >> 16, drawY >> 16,
							scaled.getWidth(), scaled.getHeight());
					if (dirty != null) {
						// >> 8 turns 16.16 values into the 8-fraction-bit units of Bounds.
						dirty.union(drawX >> 8, drawY >> 8, drawX + drawWidth >> 8, drawY + drawHeight >> 8);
					}
				}
				return;
			}
		}
		return;
	}
}
