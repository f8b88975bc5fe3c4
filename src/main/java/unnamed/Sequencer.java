package unnamed;

/**
 * Holds a settable time and duration plus OperationLog listeners.
 */
public interface Sequencer {
    long getTime();

    void addListener(OperationLog listener);

    void removeListener(OperationLog listener);

    void setTime(long time);

    void setDuration(long duration);
}
