package unnamed;

/**
 * Parks tasks until flush steps them again. add takes a task or a task's handle; a handle is
 * dropped when stepped, a task stays until it leaves by itself.
 */
public class Scheduler {
    private final DoublyLinkedList waiting = new DoublyLinkedList();

    public synchronized void add(LinkedNode node) {
        this.waiting.addLast(node);
    }

    public synchronized void remove(StateTask task) {
        this.waiting.remove(task);
    }

    /**
     * Steps the task again at the next flush.
     */
    public synchronized void requeue(StateTask task) {
        add(task.handle);
    }

    /**
     * Steps every waiting task: one with work now goes to its queue, an idle one stays parked.
     * The list is copied first, because stepping adds and removes tasks.
     */
    public synchronized void flush() {
        LinkedNode[] nodes = new LinkedNode[this.waiting.size];
        int n = 0;
        for (LinkedNode node = this.waiting.next; node != this.waiting; node = node.next) {
            nodes[n++] = node;
        }
        for (int i = 0; i < n; i++) {
            StateTask task;
            if (nodes[i] instanceof StateTask.Handle) {
                this.waiting.remove(nodes[i]);
                task = ((StateTask.Handle) nodes[i]).task;
            } else {
                task = (StateTask) nodes[i];
            }
            task.step();
        }
    }
}
