package unnamed;

/**
 * Holds what a flow command works with: where results go, the pool it runs on, the store its
 * state is saved in, and the decoder for flows.
 */
public final class Command {
    public final JobQueue queue;
    public final WorkerPool worker;
    public final StateStore store;
    public final boolean persistent;
    public final FlowDecoder decoder;

    public Command(JobQueue queue, WorkerPool worker, StateStore store, boolean persistent, FlowDecoder decoder) {
        this.queue = queue;
        this.worker = worker;
        this.store = store;
        this.persistent = persistent;
        this.decoder = decoder;
    }
}
