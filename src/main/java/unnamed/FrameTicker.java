package unnamed;

/**
 * Drives the timeline: every period it posts one frame tick through queue, so the frame work runs
 * on the thread that runs the queue. At most one tick is outstanding. A tick swaps in a submitted
 * root, then advances and draws the root clip through owner.
 */
public final class FrameTicker implements Runnable {

    public final TaskQueue queue;
    public final SceneVisitor owner;
    private final int period;

    private RecordView root;
    private RecordView pending;
    private boolean running;
    private boolean queued;
    private Thread thread;

    private final Runnable tick = new Runnable() {
        public void run() {
            tick();
        }
    };

    public FrameTicker(int period, TaskQueue queue, SceneVisitor owner) {
        this.period = period;
        this.queue = queue;
        this.owner = owner;
    }

    /** Starts ticking; the root may still be missing. */
    public final void start() {
        synchronized (this) {
            if (thread != null) {
                return;
            }
            running = true;
            thread = new Thread(this);
        }
        thread.start();
    }

    /** Stops ticking for good. */
    public final synchronized void stopTicker() {
        running = false;
        notifyAll();
    }

    /** Posts one tick now, unless one is already waiting. */
    public final void requestTick() {
        post();
    }

    /** The root to show from the next tick on. */
    public final synchronized void submit(RecordView next) {
        pending = next;
    }

    /** The submitted root if it is not shown yet, else the shown one. */
    public final synchronized RecordView getRoot() {
        return pending != null ? pending : root;
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                if (!running) {
                    return;
                }
                try {
                    wait(period);
                } catch (InterruptedException e) {
                }
                if (!running) {
                    return;
                }
            }
            post();
        }
    }

    private void post() {
        synchronized (this) {
            if (queued) {
                return;
            }
            queued = true;
        }
        queue.post(tick);
    }

    // One frame: update, collect, clear, draw, present, then the frame's scripts.
    private void tick() {
        RecordView next;
        synchronized (this) {
            queued = false;
            next = pending;
            pending = null;
        }
        try {
            if (next != null) {
                if (root != null) {
                    owner.removed(root);
                }
                root = next;
                owner.placed(next);
            }
            if (root != null) {
                owner.update(root);
                owner.collect(root);
                owner.begin();
                owner.draw(root);
                owner.present();
                owner.flushQueue();
            }
        } catch (Throwable t) {
            // A failing frame is dropped; the next tick goes on.
        }
    }
}
