/*
 * Keeps an axis-aligned rectangle as left, top, right and bottom edges, and treats it as empty
 * whenever left >= right or top >= bottom. overlaps and union both treat an empty rectangle as
 * absent. pushField lets the four edges be written by index into an int buffer.
 */
package unnamed;

public class Bounds
    implements FieldReader
{
    public int left, top;
    public int right, bottom;

    public Bounds()
    {
        this.right = this.top = this.left = 0;
        this.bottom = 0;
    }

    /**
     * Writes the edge numbered row (0 left, 1 top, 2 right, 3 bottom) at offset and returns the
     * next offset; any other row throws.
     */
    public final int pushField(int row, int[] buffer, int offset)
    {
        switch (row)
        {
            case 0:  buffer[offset++] = left;   break;
            case 1:  buffer[offset++] = top;    break;
            case 2:  buffer[offset++] = right;  break;
            case 3:  buffer[offset++] = bottom; break;

            default: throw new IllegalStateException();
        }

        return offset;
    }

    public final int pushField(int row, Object[] buffer, int offset)
    {
        throw new IllegalStateException();
    }

    public final boolean isEmpty()
    {
        return left >= right || top >= bottom;
    }

    public static boolean isEmpty(int left, int top, int right, int bottom)
    {
        return left >= right || top >= bottom;
    }

    public final void clear()
    {
        this.right  = this.top  = this.left  = 0;
        this.bottom = 0;
    }

    public final void set(int left, int top, int right, int bottom)
    {
        this.left   = left;
        this.top    = top;
        this.right  = right;
        this.bottom = bottom;
    }

    public final boolean overlapsWith(Bounds other)
    {
        return overlaps(other.left, other.top, other.right, other.bottom);
    }

    public final boolean overlaps(int left, int top, int right, int bottom)
    {
        if ( isEmpty() || isEmpty(left, top, right, bottom) )
        {
            return false;
        }

        // The tests use >=, so rectangles that only share an edge count: [0,0,10,10] and
        // [10,0,20,10] overlap.
        return right >= this.left &&
               bottom >= this.top &&
               this.right >= left &&
               this.bottom >= top;
    }

    public final void unionWith(Bounds other)
    {
        union(other.left, other.top, other.right, other.bottom);
    }

    public final void union(int left, int top, int right, int bottom)
    {
        if (isEmpty(left, top, right, bottom))
        {
            return;
        }

        // An empty rectangle takes the argument as it is rather than growing from its old
        // coordinates, which could lie anywhere.
        if (isEmpty())
        {
            set(left, top, right, bottom);
            return;
        }

        // Otherwise each edge only moves outward, so [0,0,5,5] united with [3,3,8,8] gives
        // [0,0,8,8].
        if (this.left > left)
        {
            this.left = left;
        }

        if (this.right < right)
        {
            this.right = right;
        }

        if (this.top > top)
        {
            this.top = top;
        }

        if (this.bottom < bottom)
        {
            this.bottom = bottom;
        }
    }

    public String toString()
    {
        return new StringBuffer()
            .append("[ ")
            .append(left).append(", ")
            .append(top)
            .append(", ").append(right)
            .append(", ").append(bottom)
            .append(" ]")
            .toString();
    }
}
