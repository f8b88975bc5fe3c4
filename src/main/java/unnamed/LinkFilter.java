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
		int tOld = SegmentCodec.typeOf(segmentStart);
		int tNew = SegmentCodec.typeOf(segmentEnd);
		int countNew = SegmentCodec.countOf(segmentEnd);

		if (SegmentCodec.isRun(segmentEnd)) {
			if (countNew == 0) {
				// Emit a connecting segment first
				if (tOld != 0 && SegmentCodec.isRun(segmentStart)) {
					int loc = SegmentCodec.encode(tOld, 0, 0);
					next.addSegment(segmentStart, loc);
					segmentStart = loc;
				}
			} else {
				if (tOld != 0 && SegmentCodec.isClosed(segmentStart)) {
					return;
				}
				countNew += SegmentCodec.countOf(segmentStart);
			}

			next.addSegment(segmentStart, SegmentCodec.encode(tNew, 1, countNew));
		} else {
			// Types must match
			if (tOld != tNew) {
				return;
			}

			if (SegmentCodec.isRun(segmentStart)) {
				if (countNew != 0) {
					return;
				}
				next.addSegment(segmentStart, SegmentCodec.encode(tNew, 0, 0));
			} else {
				countNew += SegmentCodec.countOf(segmentStart);
				next.addSegment(segmentStart, SegmentCodec.encode(tNew, 0, countNew));
			}
		}
	}
}
