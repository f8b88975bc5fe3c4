/*
 * Walks a cubic Bézier curve as a sequence of path operations, using integer forward differencing.
 * init derives a step count from the length of the control polygon. It then sets up the first,
 * second and third differences in fixed point with 10 fractional bits. Each nextOp call advances
 * one state and publishes a point through outX and outY. The remaining field is both a counter and
 * a state: Integer.MIN_VALUE gives op 0 at the start, positive counts give op 1 at interpolated
 * points, zero gives op 1 at the exact end, then -1 returns 4 and -2 returns 6 on every later
 * call. init must run before the first nextOp.
 */
package unnamed;

public final class BezierCurve extends PathIterator {

    public int steps = 0;
    public int remaining = 0;
    public int startX, startY, endX, endY;
    public int curX, curY;
    public int dx, dy, ddx, ddy;
    public int ddxStep, ddyStep;

    /**
     * Prepares forward differencing of the cubic curve through the four control points.
     */
    public final void init(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int p4x, int p4y) {
        this.startX = p1x;
        this.startY = p1y;
        this.endX = p4x;
        this.endY = p4y;
        // The + operators bind tighter than >>, so the whole sum of the three leg lengths is
        // shifted right by 10 bits; a sum of 5120 gives 5 steps.
        this.steps = FixedMath.hypot(p2x - p1x, p2y - p1y) + FixedMath.hypot(
                p3x - p2x,
                p3y - p2y
        ) + FixedMath.hypot(p4x - p3x, p4y - p3y) >> 10;
        // A floor of two keeps the divisors s, s² and s³ nonzero and guarantees at least one
        // interpolated point before the end.
        if (this.steps < 2) {
            this.steps = 2;
        }

        // MIN_VALUE marks a fresh curve, so nextOp() first emits the start point.
        this.remaining = Integer.MIN_VALUE;
        int s = this.steps;
        // a, b and c are the cubic's t, t² and t³ coefficients without their factors of 3, scaled
        // by 1<<10 and divided by s, s² and s³, so one step of t becomes one unit.
        int ax = (p2x - p1x << 10) / s;
        int ay = (p2y - p1y << 10) / s;
        int s2 = s * this.steps;
        int bx = (p1x + p3x - (p2x << 1) << 10) / s2;
        int by = (p1y + p3y - (p2y << 1) << 10) / s2;
        int s3 = s2 * this.steps;
        int cx = (3 * (p2x - p3x) - p1x + p4x << 10) / s3;
        int cy = (3 * (p2y - p3y) - p1y + p4y << 10) / s3;
        this.curX = p1x;
        this.curY = p1y;
        // The first forward difference of the cubic from step 0 to step 1 is 3a + 3b + c.
        this.dx = 3 * (ax + bx) + cx;
        this.dy = 3 * (ay + by) + cy;
        int bx6 = bx * 6;
        int by6 = by * 6;
        int cx6 = cx * 6;
        int cy6 = cy * 6;
        // The second difference starts at 6b + 6c, and the constant third difference 6c is added
        // to it after every step.
        this.ddx = bx6 + cx6;
        this.ddy = by6 + cy6;
        this.ddxStep = cx6;
        this.ddyStep = cy6;
    }

    public final int nextOp() {
        switch (this.remaining) {
            case 0:
                this.outX = this.endX;
                this.outY = this.endY;
                --this.remaining;
                return 1;
            case Integer.MIN_VALUE:
                this.outX = this.startX;
                this.outY = this.startY;
                // steps - 1 interpolated points follow the start, then case 0 adds the end, so
                // each curve yields exactly steps line segments.
                this.remaining = this.steps - 1;
                return 0;
            case -2:
                return 6;
            case -1:
                --this.remaining;
                return 4;
            default:
                // The fraction is dropped at each step, so the points can drift. For that reason
                // case 0 emits endX, endY directly.
                this.curX += this.dx >> 10;
                this.curY += this.dy >> 10;
                this.dx += this.ddx;
                this.dy += this.ddy;
                this.ddx += this.ddxStep;
                this.ddy += this.ddyStep;
                this.outX = this.curX;
                this.outY = this.curY;
                --this.remaining;
        }

        return 1;
    }
}
