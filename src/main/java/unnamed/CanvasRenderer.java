/*
 * Renders a pixel surface onto a GameCanvas's Graphics. When arrayBacked is set, each row span
 * collected in pixels is drawn as soon as the row changes or draw runs, and fills go straight to
 * Graphics. Otherwise fills and pixel copies go to the raster, and paintRegion blits it before
 * flushing the canvas. setSize adopts any Graphics left in nextGraphics before setting the clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class CanvasRenderer extends PixelSurface {
	private final GameCanvas canvas;
	private Graphics graphics;
	/** The canvas's Graphics after a size change (full screen gives it a new buffer); setSize takes it. */
	volatile Graphics nextGraphics;

	public CanvasRenderer(GameCanvas canvas, Graphics graphics) {
		super(false);
		this.canvas = canvas;
		this.graphics = graphics;
	}

	public final boolean setSize(int w, int h) {
		if (this.nextGraphics != null) {
			this.graphics = this.nextGraphics;
			this.nextGraphics = null;
		}
		// The clip is reset so drawing is limited to the new w by h area.
		this.graphics.setClip(0, 0, w, h);
		return super.setSize(w, h);
	}

	public final void draw() {
		// Integer.MIN_VALUE in rowY means no row is pending, so nothing is drawn.
		if (this.arrayBacked && this.rowY != Integer.MIN_VALUE) {
			this.drawSpan(this.rowY);
		}
	}

	public final void setRowY(int rowY) {
		// The span already collected for the old row is drawn before the superclass switches rowY
		// to the new row.
		if (this.arrayBacked && this.rowY != Integer.MIN_VALUE) {
			this.drawSpan(this.rowY);
		}
		super.setRowY(rowY);
	}

	private void drawSpan(int rowY) {
		if (this.lastX >= 0 && this.minX >= 0) {
			// E.g. minX 3 and lastX 7 draw 5 pixels; the source is a single row, so scanlength is
			// 0.
			int spanWidth = this.lastX - this.minX + 1;
			this.graphics.drawRGB(this.pixels, this.minX, 0, this.minX, rowY, spanWidth, 1, true);
		}
	}

	public final void paintRegion(Bounds r) {
		if (r != null) {
			if (!r.isEmpty()) {
				// Bounds coordinates carry 8 fraction bits, so >> 8 gives whole pixels (left 640
				// becomes pixel 2); the result is then clamped to the surface.
				int pixelX = r.left >> 8;
				int pixelY = r.top >> 8;
				int pixelRight = r.right >> 8;
				int pixelBottom = r.bottom >> 8;
				if (pixelX < 0) {
					pixelX = 0;
				}
				if (pixelY < 0) {
					pixelY = 0;
				}
				if (pixelRight > this.width) {
					pixelRight = this.width;
				}
				if (pixelBottom > this.height) {
					pixelBottom = this.height;
				}
				int pixelWidth = pixelRight - pixelX;
				int pixelHeight = pixelBottom - pixelY;
				if (!this.arrayBacked) {
					// Offset = row * width + x selects the region's first pixel in the raster.
					this.graphics.drawRGB(this.raster.pixels, pixelY * this.raster.width + pixelX, this.raster.width, pixelX, pixelY, pixelWidth, pixelHeight, false);
				}
				// Only when keyMapped is false is the flush limited to the region; otherwise the
				// whole canvas is flushed.
				if (!PlatformDetector.INSTANCE.keyMapped) {
					this.canvas.flushGraphics(pixelX, pixelY, pixelWidth, pixelHeight);
				} else {
					this.canvas.flushGraphics();
				}
			}
		} else {
			if (!this.arrayBacked) {
				this.graphics.drawRGB(this.raster.pixels, 0, this.raster.width, 0, 0, this.raster.width, this.raster.height, false);
			}
			this.canvas.flushGraphics();
		}
	}

	/**
	 * A null region fills the whole surface with fillColor; an empty one does nothing.
	 */
	public final void fillRegion(Bounds r) {
		if (r != null) {
			if (!r.isEmpty()) {
				int pixelX = r.left >> 8;
				int pixelY = r.top >> 8;
				int pixelRight = r.right >> 8;
				int pixelBottom = r.bottom >> 8;
				if (pixelX < 0) {
					pixelX = 0;
				}
				if (pixelY < 0) {
					pixelY = 0;
				}
				if (pixelRight > this.width) {
					pixelRight = this.width;
				}
				if (pixelBottom > this.height) {
					pixelBottom = this.height;
				}
				int pixelWidth = pixelRight - pixelX;
				int pixelHeight = pixelBottom - pixelY;
				if (!this.arrayBacked) {
					this.raster.fillRows(pixelX, pixelY, pixelWidth, pixelHeight, this.fillColor);
				} else {
					this.graphics.setColor(this.fillColor);
					this.graphics.fillRect(pixelX, pixelY, pixelWidth, pixelHeight);
				}
			}
		} else {
			if (this.arrayBacked) {
				this.graphics.setColor(this.fillColor);
				this.graphics.fillRect(0, 0, this.width, this.height);
			} else {
				this.raster.fillRows(0, 0, this.width, this.height, this.fillColor);
			}
		}
	}

	public final void drawPixels(int[] pixels, int offset, int scanlength, int x, int y, int w, int h) {
		int right = x + w;
		int bottom = y + h;
		// A clamped edge moves the source start past the cut-off columns and rows.
		if (x < 0) {
			// E.g. x = -3 adds 3 to offset, so source column 3 lands at x 0.
			offset -= x;
			x = 0;
		}
		if (y < 0) {
			offset -= y * scanlength;
			y = 0;
		}
		if (right > this.width) {
			right = this.width;
		}
		if (bottom > this.height) {
			bottom = this.height;
		}
		// right and bottom are passed to copyPixels as exclusive edges, not as sizes.
		this.raster.copyPixels(pixels, offset, scanlength, x, y, right, bottom);
	}
}
