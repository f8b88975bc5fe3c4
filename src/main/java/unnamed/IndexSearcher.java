package unnamed;

/**
 * Handler object a script hands to the int or object stack; it writes its results at offset and
 * returns the new stack depth.
 */
public interface IndexSearcher
{
    int indexOf(int row, int[] buffer, int offset);

    int indexOf(int row, Object[] buffer, int offset);
}
