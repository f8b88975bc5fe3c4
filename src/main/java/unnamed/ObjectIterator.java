/*
 * Marker interface adding nothing to ElementIterator; TreeIterator implements it.
 */
package unnamed;

public interface ObjectIterator extends ElementIterator {
}
