package unnamed;

/**
 * Adds only a public font field to PathIterator.
 */
public abstract class TextFrame extends PathIterator
{
    public AffineStack font;
}
