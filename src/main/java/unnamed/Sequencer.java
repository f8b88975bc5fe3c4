package unnamed;

/**
 * Holds a settable length in log units and duration plus OperationLog listeners.
 */
public interface Sequencer {
    long getLength();

    void addListener(OperationLog listener);

    void removeListener(OperationLog listener);

    void setLength(long length);

    void setDuration(long duration);
}
