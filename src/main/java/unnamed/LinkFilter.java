package unnamed;

/**
 * Forwards encoded segment pairs to the next listener, folding the
 * counts of compatible segments together.
 *
 */
public final class LinkFilter implements PairListener {

	public PairListener next;

	/**
	 * Add a new path segment.
	 *
	 * @param segmentStart encoded start position+type
	 * @param segmentEnd encoded end position+type
	 */
	public final void addSegment(int segmentStart, int segmentEnd) {
		// A run end with count 0 first emits a link to the start type's zero-count location. With
		// a nonzero count, a closed start drops the pair; otherwise the two counts add.
		int startType = SegmentCodec.typeOf(segmentStart);
		int endType = SegmentCodec.typeOf(segmentEnd);
		int count = SegmentCodec.countOf(segmentEnd);

		if (SegmentCodec.isRun(segmentEnd)) {
			if (count == 0) {
				// Emit a connecting segment first
				if (startType != 0 && SegmentCodec.isRun(segmentStart)) {
					int loc = SegmentCodec.encode(startType, 0, 0);
					next.addSegment(segmentStart, loc);
					segmentStart = loc;
				}
			} else {
				if (startType != 0 && SegmentCodec.isClosed(segmentStart)) {
					return;
				}
				count += SegmentCodec.countOf(segmentStart);
			}

			next.addSegment(segmentStart, SegmentCodec.encode(endType, 1, count));
		} else {
			// Types must match
			if (startType != endType) {
				return;
			}

			if (SegmentCodec.isRun(segmentStart)) {
				if (count != 0) {
					return;
				}
				next.addSegment(segmentStart, SegmentCodec.encode(endType, 0, 0));
			} else {
				count += SegmentCodec.countOf(segmentStart);
				next.addSegment(segmentStart, SegmentCodec.encode(endType, 0, count));
			}
		}
	}
}
