package unnamed;

/**
 * Adds only the path state (the transform stack) to PathIterator.
 */
public abstract class TransformedPath extends PathIterator
{
    public AffineStack pathState;
}
