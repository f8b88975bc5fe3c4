package unnamed;

/**
 * Receives a table's row events as add (insert), add (update: old, new) and remove.
 */
public abstract class SelectAllSink extends NoOpVisitor {

    public abstract void add(Object obj);

    public abstract void add(Object oldObj, Object newObj);

    public abstract void remove(Object obj);

    public final void visitObject(Object value) {
        add(value);
    }

    public final void visitObjectPair(Object oldValue, Object newValue) {
        add(oldValue, newValue);
    }

    public final void visitObjectEnd(Object value) {
        remove(value);
    }
}
