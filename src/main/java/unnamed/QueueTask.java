package unnamed;

/**
 * A queue that is itself a task: tasks added here run one at a time, each time this task gets a
 * turn on its own queue. While empty it waits parked in a scheduler of its own.
 */
public final class QueueTask extends StateTask implements JobQueue {
    private final DoublyLinkedList gate = new DoublyLinkedList();

    public QueueTask(JobQueue queue) {
        super(queue, new Scheduler());
    }

    /**
     * Parks the empty queue; the first add sends it to run.
     */
    public final void start() {
        tick();
    }

    public final void add(StateTask task) {
        // Same lock order as tick: scheduler, then this task.
        synchronized (this.scheduler) {
            synchronized (this) {
                this.gate.addLast(task);
                // Only a parked queue is stepped; a queued or running one takes the task on its
                // next turn.
                if (this.state == 1) {
                    step();
                }
            }
        }
    }

    public final synchronized void remove(StateTask task) {
        this.gate.remove(task);
    }

    public final synchronized boolean canRun() {
        return this.gate.isEmpty();
    }

    /**
     * Runs the first waiting task the way a pool worker does.
     */
    public final void execute() {
        StateTask task;
        synchronized (this) {
            task = (StateTask) this.gate.first();
        }
        if (task == null) {
            return;
        }
        task.suspend();
        task.drainLimit = this.drainLimit;
        try {
            task.runStart();
            try {
                task.execute();
            } finally {
                task.runStop();
            }
            task.tick();
        } catch (Exception e) {
            // As in a pool worker, a throwing task is dropped without a tick; the queue goes on.
        }
    }
}
