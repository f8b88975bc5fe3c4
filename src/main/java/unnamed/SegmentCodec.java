package unnamed;

/**
 * Packs a path segment end into an int: type in bits 0-3, run flag in bit 4, closed flag in bit 5,
 * count from bit 8.
 */
public final class SegmentCodec {

    public static int encode(int type, int runFlag, int count) {
        return (count << 8) | ((runFlag & 1) << 4) | (type & 15);
    }

    public static int typeOf(int code) {
        return code & 15;
    }

    public static int countOf(int code) {
        return code >> 8;
    }

    public static boolean isRun(int code) {
        return (code & 0x10) != 0;
    }

    public static boolean isClosed(int code) {
        return (code & 0x20) != 0;
    }
}
