package unnamed;

public final class SignedCompare {
    private SignedCompare() {
    }

    /**
     * True when b is greater than a, compared by the sign of b - a.
     */
    public static boolean isGreater(int a, int b) {
        return b - a > 0;
    }
}
