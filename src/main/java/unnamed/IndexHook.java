package unnamed;

/**
 * Hears the rank of each changed row of an ObservableTable and the end of its batches.
 */
public interface IndexHook {
    void onInsert(int rank);

    void onUpdate(int rank);

    void onRemove(int rank);

    void onCommit();

    void onEndBatch(PersistentRedBlackTree table);
}
