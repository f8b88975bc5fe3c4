package unnamed;

/**
 * Holds the last operands pushed by a stroke draw. Nothing reads them yet, so only the latest of
 * each kind is kept.
 */
public final class OperandQueue
{
    public int value;
    public Object object;

    public final void push(int v)
    {
        value = v;
    }

    public final void push(Object o)
    {
        object = o;
    }
}
