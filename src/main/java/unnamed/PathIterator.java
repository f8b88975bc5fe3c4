package unnamed;

/**
 * A path as a sequence of segments. nextOp returns 0 move to (x, y), 1 line to (x, y), 2 quadratic
 * from (x, y) through (x1, y1) to (x2, y2), 3 cubic from (x, y) through (x1, y1), (x2, y2) to
 * (x3, y3), 4 and 5 nothing, 6 end. Points are in 1/256 pixels. Curve steppers put each point they
 * emit in outX, outY.
 */
public abstract class PathIterator
{
    public int x, y;
    public int x1, y1;
    public int x2, y2;
    public int x3, y3;
    public int outX, outY;

    public abstract int nextOp();
}
