package unnamed;

/**
 * Cursor-style value supplier for pulling successive values one at a time.
 *
 */
public interface ValueSupplier {

	/**
	 * Returns the next value in the sequence.
	 *
	 * @return the next value
	 */
	Object next();
}
