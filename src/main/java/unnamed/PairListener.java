package unnamed;

public interface PairListener {

    /**
     * Receives one pair of ints per call, first value then second.
     */
    void onPair(int first, int second);
}
