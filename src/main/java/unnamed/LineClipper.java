/*
 * Clips line segments against an axis-aligned box set by setBounds. clipSegment does outcode
 * clipping, and clipLineToBounds builds on it and can also emit box corners, writing up to six
 * ints into clipOutput and returning how many it wrote. Point codes are expected in regionCode's
 * form, where 256 flags a point outside the box on both axes.
 */
package unnamed;

public final class LineClipper {
	private static final byte[] outcodeStep;
	private static final byte[] edgeIndex;

	static {
		outcodeStep = new byte[] { 0, -3, -6, 1, 3, 0, 1, 0, 6, 1, 0, 0, 1, 0, 0, 0 };
		edgeIndex = new byte[] { -1, -1, -1, 4, -1, -1, 6, -1, -1, 2, -1, -1, 0, -1, -1, -1 };
	}

	public int x1;
	public int y1;
	public int x2;
	public int y2;
	/**
	 * Box corners as x, y pairs: top-left at 0, top-right at 2, bottom-right at 4, bottom-left at
	 * 6.
	 */
	public final int[] boundsEdges;
	public final int[] clipOutput;

	public LineClipper() {
		boundsEdges = new int[8];
		clipOutput = new int[6];
	}

	/**
	 * Swapped edges are reordered: setBounds(10, 50, 0, 20) stores left 0, top 20, right 10,
	 * bottom 50.
	 */
	public final void setBounds(int left, int top, int right, int bottom) {
		int tmp;
		if (left > right) {
			tmp = left;
			left = right;
			right = tmp;
		}
		if (top > bottom) {
			tmp = top;
			top = bottom;
			bottom = tmp;
		}
		this.boundsEdges[0] = left;
		this.boundsEdges[1] = top;
		this.boundsEdges[2] = right;
		this.boundsEdges[3] = top;
		this.boundsEdges[4] = right;
		this.boundsEdges[5] = bottom;
		this.boundsEdges[6] = left;
		this.boundsEdges[7] = bottom;
		return;
	}

	// Cohen-Sutherland outcode test
	private final int outcode(int x, int y) {
		// Bits are 1 right, 2 below, 4 left, 8 above; comparisons are strict, so points on an edge
		// count as inside.
		int code = 0;
		if (y > this.boundsEdges[5]) {
			code = 2;
		} else if (y < this.boundsEdges[1]) {
			code = 8;
		}
		if (x > this.boundsEdges[4]) {
			code |= 1;
		} else if (x < this.boundsEdges[0]) {
			code |= 4;
		}
		return code;
	}

	private final boolean clipSegment(int ax, int ay, int outcodeA, int bx, int by, int outcodeB) {
		// Masking drops the 256 corner flag, so only the side bits drive the loop.
		outcodeA &= 15;
		outcodeB &= 15;
		while ((outcodeA | outcodeB) != 0) {
			if ((outcodeA & outcodeB) != 0) {
				return false;
			}
			// Each pass moves one outside endpoint onto the edge named by its first set bit, in
			// the order bottom, top, right, left, then recomputes its code; the loop ends when
			// both points are inside or both lie beyond a shared edge.
			int code = outcodeA != 0 ? outcodeA : outcodeB;
			int newX, newY;
			if ((code & 2) != 0) {
				newX = ax + FixedMath.divide(FixedMath.multiply(bx - ax, this.boundsEdges[5] - ay), by - ay);
				newY = this.boundsEdges[5];
			} else if ((code & 8) != 0) {
				newX = ax + FixedMath.divide(FixedMath.multiply(bx - ax, this.boundsEdges[1] - ay), by - ay);
				newY = this.boundsEdges[1];
			} else if ((code & 1) != 0) {
				newY = ay + FixedMath.divide(FixedMath.multiply(by - ay, this.boundsEdges[4] - ax), bx - ax);
				newX = this.boundsEdges[4];
			} else {
				newY = ay + FixedMath.divide(FixedMath.multiply(by - ay, this.boundsEdges[0] - ax), bx - ax);
				newX = this.boundsEdges[0];
			}
			if (code == outcodeA) {
				ax = newX;
				ay = newY;
				outcodeA = this.outcode(ax, ay);
			} else {
				bx = newX;
				by = newY;
				outcodeB = this.outcode(bx, by);
			}
		}
		this.x1 = ax;
		this.y1 = ay;
		this.x2 = bx;
		this.y2 = by;
		return true;
	}

	/**
	 * Like outcode, but it adds 256 in corner regions: left and below gives 4 | 2 | 256 = 262,
	 * right and above gives 1 | 8 | 256 = 265.
	 */
	public final int regionCode(int x, int y) {
		if (x < this.boundsEdges[0]) {
			if (y > this.boundsEdges[5]) {
				return 262;
			}
			if (y < this.boundsEdges[1]) {
				return 268;
			}
			return 4;
		}
		if (x > this.boundsEdges[4]) {
			if (y > this.boundsEdges[5]) {
				return 259;
			}
			if (y < this.boundsEdges[1]) {
				return 265;
			}
			return 1;
		}
		if (y > this.boundsEdges[5]) {
			return 2;
		}
		if (y < this.boundsEdges[1]) {
			return 8;
		}
		return 0;
	}

	public final int clipLineToBounds(int ax, int ay, int outcodeA, int bx, int by, int outcodeB) {
		int count = 0;
		if (this.clipSegment(ax, ay, outcodeA, bx, by, outcodeB)) {
			this.clipOutput[0] = this.x1;
			this.clipOutput[1] = this.y1;
			this.clipOutput[2] = this.x2;
			this.clipOutput[3] = this.y2;
			count = 4;
		} else if ((outcodeB & 256) != 0) {
			// When B lies in a corner region and the two points share no side, one corner is
			// emitted. If A is in a corner region too, the midpoint is bisected until its code
			// differs from both ends, and that code or a table-adjusted endpoint code picks the
			// corner.
			if ((outcodeA & outcodeB & 15) == 0) {
				int mask = 0;
				if ((outcodeA & 256) != 0) {
					boolean active = true;
					for (int lx = ax, ly = ay, hx = bx, hy = by; active;) {
						int midX = lx + hx >> 1;
						int midY = ly + hy >> 1;
						mask = this.regionCode(midX, midY);
						if ((mask & 256) != 0) {
							if (mask == outcodeB) {
								hx = midX;
								hy = midY;
							} else if (mask == outcodeA) {
								lx = midX;
								ly = midY;
							} else {
								active = false;
							}
						} else {
							mask = ((mask & outcodeB) != 0 ? outcodeA : outcodeB) + outcodeStep[mask & 15];
							active = false;
						}
					}
				} else {
					mask = outcodeB + outcodeStep[outcodeA];
				}
				int edge = edgeIndex[mask & 15];
				this.clipOutput[0] = this.boundsEdges[edge];
				this.clipOutput[1] = this.boundsEdges[edge + 1];
				count = 2;
			}
		} else if ((outcodeA & 256) != 0) {
			if ((outcodeA & outcodeB) == 0) {
				outcodeB = outcodeA + outcodeStep[outcodeB];
			}
		} else {
			outcodeB |= outcodeA;
			if (outcodeStep[outcodeB] == 1) {
				outcodeB |= 256;
			}
		}
		// The edgeIndex entry is used as the x index of a corner pair in boundsEdges; count
		// reaches 6 when both clipped ends and a corner are written.
		if ((outcodeB & 256) != 0) {
			int edge = edgeIndex[outcodeB & 15];
			this.clipOutput[count] = this.boundsEdges[edge];
			this.clipOutput[count + 1] = this.boundsEdges[edge + 1];
			count += 2;
		}
		return count;
	}
}
