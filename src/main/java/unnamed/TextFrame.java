package unnamed;

/**
 * Adds only the path state (the transform stack) to PathIterator.
 */
public abstract class TextFrame extends PathIterator
{
    public AffineStack pathState;
}
