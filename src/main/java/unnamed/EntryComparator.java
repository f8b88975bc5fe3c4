package unnamed;

/**
 * Value comparator for EntryNode objects, ordering by the
 * integer key stored in each entry.
 *
 */
public final class EntryComparator implements ValueComparator {
	public static final ValueComparator INSTANCE = new EntryComparator();

	/**
	 * Prevent external instantiation; use the singleton {@link #INSTANCE}.
	 */
	private EntryComparator() {
	}

	/**
	 * Compares two EntryNode objects by their integer keys.
	 *
	 * @param a the first node
	 * @param b the second node
	 * @return the difference of the two keys
	 */
	public final int compare(Object a, Object b) {
		EntryNode x;
		EntryNode y;
		x = (EntryNode)a;
		y = (EntryNode)b;
		// Ordering holds only while the difference of two keys fits in an int; keys far apart wrap
		// around and reverse the sign.
		return x.key - y.key;
	}
}
