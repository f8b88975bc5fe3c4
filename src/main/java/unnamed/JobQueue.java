package unnamed;

/**
 * Task queue contract. WorkerPool implements it over its gate list.
 */
public interface JobQueue
{
    void add(StateTask task);

    void remove(StateTask task);
}
