package unnamed;

public final class SignedCompare {
    private SignedCompare() {
    }

    /**
     * True when a is less than b, compared by the sign of b - a.
     */
    public static boolean isLess(int a, int b) {
        return b - a > 0;
    }
}
