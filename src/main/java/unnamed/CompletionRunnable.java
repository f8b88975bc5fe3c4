package unnamed;

public final class CompletionRunnable implements Runnable {
    private final StateTask task;
    private final ChainCallback owner;

    public CompletionRunnable(ChainCallback owner, StateTask task) {
        this.owner = owner;
        this.task = task;
    }

    /**
     * Runs the optional callback, then sets the task state to 3 before submit(), so the state is
     * already 3 when submit() runs.
     */
    public final void run() {
        ChainCallback chain = this.owner;
        if (chain.callback != null) {
            chain.callback.run();
        }

        chain.task.state = 3;
        this.task.submit();
    }
}
