package unnamed;

public final class SwappingBuffer extends TaskQueue {

    public ScriptInterpreter owner;

    public CommandQueue pending;

    public CommandQueue spare;

    public SwappingBuffer(ScriptInterpreter owner) {
        this.owner = owner;
        this.pending = new CommandQueue();
        this.spare = new CommandQueue();
    }

    // --- Wait up to the timeout for queued commands ---
    // Returns true if the command queue has entries.
    public final synchronized boolean awaitWork(long timeout) {
        try {
            // Waits only when nothing is queued. A timeout of 0 waits until notified, and an
            // interrupt counts as a timeout.
            if (this.pending.count == 0) {
                wait(timeout);
            }
        } catch (InterruptedException ignored) {
        }
        if (this.pending.count > 0) {
            return true;
        }
        return false;
    }

    // --- Append a script call to the command queue ---
    public final synchronized void queueScript(byte[] code, int offset, int arg, Object obj) {
        // An offset of 0 queues nothing and wakes no waiter.
        if (offset != 0) {
            this.pending.add(code, offset, arg, obj);
            notify();
        }
    }

    // --- Append a channel call command to the command queue ---
    public final synchronized void post(Runnable r) {
        if (r != null) {
            this.pending.add(r);
            notify();
        }
    }

    // --- Swap the queues and flush the queued commands to the owner ---
    public final void runPending() {
        // Only the swap holds the lock. Flushing spare runs outside it, so producers can keep
        // adding to the new pending queue.
        swapBuffers();
        this.spare.flush(this.owner);
    }

    // --- Swap pending and spare queues ---
    // Swaps only when the pending queue has entries.
    private synchronized void swapBuffers() {
        // With nothing pending, no swap happens and spare is flushed as it stands.
        if (this.pending.count > 0) {
            CommandQueue tmp = this.spare;
            this.spare = this.pending;
            this.pending = tmp;
        }
    }
}
