package unnamed;

/**
 * Receives a sequence of int rows, grids, indices and objects.
 */

public interface ActionSink {
    /**
     * Each start call and its *End call take the same type, so a sink can match them.
     */
    void visitIntRow(int[] ints);

    void visitIntRowEnd(int[] ints);

    void finish();

    void visitGrid(int[][] matrix);

    void visitGridEnd(int[][] matrix);

    void visitIndex(int value);

    void visitObject(Object value);

    void visitObjectPair(Object first, Object second);

    void visitObjectEnd(Object value);
}
