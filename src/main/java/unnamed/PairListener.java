package unnamed;

public interface PairListener {

    /**
     * Receives one pair of ints per call, first value then second.
     */
    void addSegment(int first, int second);
}
