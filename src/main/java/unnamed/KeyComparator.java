/*
 * Orders ObjectNodes by comparing their value fields with the wrapped comparator. Both arguments
 * must be ObjectNodes, or the cast throws.
 */
package unnamed;

public final class KeyComparator
    implements ValueComparator
{
    public final ValueComparator delegate;

    public KeyComparator(ValueComparator delegate)
    {
        this.delegate = delegate;
    }

    public final int compare(Object object1, Object object2)
    {
        return delegate.compare(((ObjectNode)object1).value, ((ObjectNode)object2).value);
    }
}
