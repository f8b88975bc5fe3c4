package unnamed;

public final class JobFactory
{
    /**
     * Each call starts a new one-thread pool.
     */
    public static Command create(JobQueue outQueue, StateStore store)
    {
        JobQueue queue = outQueue;
        WorkerPool worker = new WorkerPool(1);
        FlowDecoder deco = FlowDecoder.INSTANCE;

        return new Command(queue, worker, store, true, deco);
    }
}
