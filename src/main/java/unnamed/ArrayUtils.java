package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    // --- Check if two subarrays are equal element-by-element ---
    // Returns true if all len elements match.
    public static boolean regionEquals(int[] a, int aOff, int[] b, int bOff, int len) {
        // A len of 0 or less returns true without reading either array.
        do {
            if (len-- <= 0) {
                return true;
            }
        } while (a[aOff++] == b[bOff++]);
        return false;
    }

    // --- Compare two byte arrays over len bytes from off ---
    // The first byte is compared signed, the rest unsigned. Returns the difference of the first non-equal bytes.
    public static int compareBytes(byte[] a, byte[] b, int off, int len) {
        int sc;
        // a[off] is read even when len is 0, so off must be in range. Only this first byte is
        // signed: 0x80 against 0x01 gives -129 here but 127 in later bytes.
        if ((sc = a[off] - b[off]) != 0) {
            return sc;
        }
        ++off;
        --len;
        while (true) {
            if (len-- <= 0) {
                return 0;
            }
            if ((sc = (a[off] & 255) - (b[off] & 255)) != 0) {
                return sc;
            }
            ++off;
        }
    }

    // --- Read a length-prefixed byte array from a DataInput ---
    // Reads an int count, then that many bytes.
    public static byte[] readBytes(DataInput in) throws IOException {
        // A negative length throws NegativeArraySizeException, and a short stream makes readFully
        // throw EOFException.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    // --- Read a length-prefixed short array from a DataInput ---
    public static short[] readShorts(DataInput in) throws IOException {
        int count;
        short[] data = new short[count = in.readInt()];
        int i = 0;
        while (i < count) {
            data[i++] = in.readShort();
        }
        return data;
    }

    // --- Create a copy of an int array ---
    public static int[] copyInts(int[] src) {
        int[] ret;
        int count = (ret = new int[src.length]).length;
        while (true) {
            if (count-- == 0) {
                break;
            }
            // Copies from the last index down to 0.
            ret[count] = src[count];
        }
        return ret;
    }

    // --- Create a deep copy of a 2D int array ---
    public static int[][] copyIntMatrix(int[][] src) {
        int[][] ret;
        int count = (ret = new int[src.length][]).length;
        while (true) {
            if (count-- == 0) {
                break;
            }
            // Each row is copied, so the result shares no row with src. A null row throws.
            ret[count] = copyInts(src[count]);
        }
        return ret;
    }

    // --- Resize a boolean array by allocating a new one and copying ---
    public static boolean[] resizeBooleans(boolean[] src, int growBy) {
        // growBy must be at least 0. A negative value leaves the copy too short for arraycopy, and
        // this applies to each resize method.
        boolean[] copy = new boolean[src.length + growBy];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    // --- Resize an int array by allocating a new one and copying ---
    public static int[] resizeInts(int[] src, int growBy) {
        int[] copy = new int[src.length + growBy];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    // --- Resize a byte array by allocating a new one and copying ---
    public static byte[] resizeBytes(byte[] src, int growBy) {
        byte[] copy = new byte[src.length + growBy];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    // --- Resize an Object array by allocating a new one and copying ---
    public static Object[] resizeObjects(Object[] src, int growBy) {
        Object[] copy = new Object[src.length + growBy];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    // --- Create a combined array by appending two byte arrays ---
    public static byte[] appendBytes(byte[] src, byte[] extra, int extraLen) {
        byte[] result = new byte[src.length + extraLen];
        System.arraycopy(src, 0, result, 0, src.length);
        // Appends extraLen bytes of extra. An extraLen larger than extra.length throws.
        System.arraycopy(extra, 0, result, src.length, extraLen);
        return result;
    }
}
