package unnamed;

public interface PairListener {

    /**
     * Receives one encoded segment per call (SegmentCodec), its start then its end.
     */
    void addSegment(int segmentStart, int segmentEnd);
}
