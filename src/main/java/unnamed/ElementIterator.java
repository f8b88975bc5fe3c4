package unnamed;

import java.util.NoSuchElementException;

/**
 * Enumeration-style iterator similar to java.util.Enumeration.
 *
 */
public interface ElementIterator {

	/**
	 * Check if there are more elements.
	 *
	 * @return true if more elements are available
	 */
	boolean hasMore();

	/**
	 * Get the next element.
	 * 
	 * @return the next element
	 * @throws NoSuchElementException if no more elements
	 */
	Object next() throws NoSuchElementException;
}
