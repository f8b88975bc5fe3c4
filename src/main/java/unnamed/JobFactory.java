/*
 * Builds a Command backed by a new one-thread WorkerPool, whose worker starts at once.
 */
package unnamed;

public final class JobFactory
{
    public static Command create(JobQueue outQueue, StateStore store)
    {
        WorkerPool worker = new WorkerPool(1);

        return new Command(outQueue, worker, store, true, FlowDecoder.INSTANCE);
    }
}
