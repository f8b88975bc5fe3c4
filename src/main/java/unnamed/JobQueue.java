package unnamed;

/**
 * Task queue contract. WorkerPool2 implements it over its gate list.
 */
public interface JobQueue
{
    void add(StateTask task);

    void remove(StateTask task);
}
