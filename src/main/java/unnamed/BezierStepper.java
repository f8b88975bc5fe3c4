/*
 * Walks a quadratic Bezier curve by forward differencing. initCurve derives a step count and
 * scaled velocity and acceleration terms, and each nextOp call advances one step and publishes the
 * point in the inherited outX and outY.
 */
package unnamed;

public final class BezierStepper extends PathIterator {
	public int steps;
	public int remaining;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int curX;
	public int curY;
	public int velX;
	public int velY;
	public int accX;
	public int accY;

	public BezierStepper() {
		this.resetState();
	}

	private void resetState() {
		this.steps = 0;
		this.remaining = -1;
	}

	public final void initCurve(int p0x, int p0y, int p1x, int p1y, int p2x, int p2y) {
		this.startX = p0x;
		this.startY = p0y;
		this.endX = p2x;
		this.endY = p2y;
		int d1 = FixedMath.hypot(p1x - p0x, p1y - p0y);
		int d2 = FixedMath.hypot(p2x - p1x, p2y - p1y);
		// E.g. d1 + d2 = 5000 gives 5000 >> 10 = 4 steps; any sum under 2048 is raised to 2.
		this.steps = d1 + d2 >> 10;
		if (this.steps < 2) {
			this.steps = 2;
		}
		this.remaining = Integer.MIN_VALUE;
		int stepsSquared = this.steps * this.steps;
		int ddx = ((p0x + p2x - (p1x << 1)) << 10) / stepsSquared;
		int ddy = ((p0y + p2y - (p1y << 1)) << 10) / stepsSquared;
		this.curX = p0x;
		this.curY = p0y;
		// Velocity and acceleration hold 10 extra fraction bits, which are shifted off when
		// velocity is added to the position.
		this.velX = ddx + ((p1x - p0x << 11) / this.steps);
		this.velY = ddy + ((p1y - p0y << 11) / this.steps);
		this.accX = ddx << 1;
		this.accY = ddy << 1;
	}

	/**
	 * After initCurve the sequence is: the start point with code 0, then steps - 1 inner points
	 * with 1, the end point with 1, then 4 once and 6 on every later call; a fresh stepper starts
	 * at -1, so it gives 4 and then 6.
	 */
	public final int nextOp() {
		if (this.remaining <= 0) {
			switch (this.remaining) {
			case Integer.MIN_VALUE:
				this.outX = this.startX;
				this.outY = this.startY;
				this.remaining = this.steps - 1;
				return 0;

			case -2:
				return 6;

			case -1:
				this.remaining -= 1;
				return 4;

			case 0:
				this.outX = this.endX;
				this.outY = this.endY;
				this.remaining -= 1;
				return 1;
			}

		}
		this.curX += (this.velX >> 10);
		this.curY += (this.velY >> 10);
		this.velX += this.accX;
		this.velY += this.accY;

		this.outX = this.curX;
		this.outY = this.curY;

		this.remaining -= 1;
		return 1;
	}
}
