/*
 * Fixed-point arithmetic: 16.16 products and quotients through long intermediates, an integer
 * square root for vector length, and sine and cosine of degree angles taken from a table.
 */
package unnamed;

/**
 * Integer fixed-point helpers. Wide operations are 16.16; angles are 16.16 degrees.
 */
public final class FixedMath
{
    /** sin of 0..90 whole degrees in 16.16. */
    private static final int[] SINE = {
        0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855,
        16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753,
        30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126,
        42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339,
        53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870,
        60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332,
        64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536
    };

    public static int multiplyWide(int a, int b)
    {
        // The 64-bit product keeps the high bits; for 1.5 times 2, 98304 * 131072 >> 16 = 196608,
        // which is 3.0.
        return (int)(((long)a * b) >> 16);
    }

    public static int divideWide(int a, int b)
    {
        // Shifting a left first keeps the quotient in 16.16; a b of 0 throws ArithmeticException.
        return (int)(((long)a << 16) / b);
    }

    /** Exact product, for divide. */
    public static long multiply(int a, int b)
    {
        return (long)a * b;
    }

    public static int divide(long a, int b)
    {
        return (int)(a / b);
    }

    /** Length of (x, y) in the same units, rounded down. */
    public static int hypot(int x, int y)
    {
        long square = (long)x * x + (long)y * y;
        long root = 0;
        long bit = 1L << 62;
        // Starts bit at the largest power of four not above square.
        while (bit > square)
        {
            bit >>= 2;
        }
        while (bit != 0)
        {
            // Each round settles one bit of the root; for (3, 4), square 25 ends with root 5.
            if (square >= root + bit)
            {
                square -= root + bit;
                root = (root >> 1) + bit;
            }
            else
            {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int)root;
    }

    /** Sine of a 16.16 degree angle, in 16.16; whole degrees come from a table, the rest is interpolated. */
    public static int sinFixed(int angle)
    {
        // Java's % keeps the sign, so a negative remainder is moved up into 0 to 360 degrees.
        int a = angle % (360 << 16);
        if (a < 0)
        {
            a += 360 << 16;
        }
        int sign = 1;
        // Uses sin(a + 180) = -sin(a), then sin(180 - a) = sin(a), which folds every angle into 0
        // to 90 degrees.
        if (a >= 180 << 16)
        {
            a -= 180 << 16;
            sign = -1;
        }
        if (a > 90 << 16)
        {
            a = (180 << 16) - a;
        }
        int degree = a >> 16;
        int value = SINE[degree];
        if (degree < 90)
        {
            // Interpolates with the 16-bit fraction; degree 90 has no next entry to interpolate
            // toward.
            value += (int)(((long)(SINE[degree + 1] - value) * (a & 0xffff)) >> 16);
        }
        return sign * value;
    }

    public static int cosFixed(int angle)
    {
        // Uses cos(x) = sin(x + 90 degrees).
        return sinFixed(angle + (90 << 16));
    }
}
