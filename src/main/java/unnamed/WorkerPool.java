/*
 * Runs StateTasks on a fixed set of worker threads that share the gate list as their queue. add
 * appends a task and wakes a waiting worker. Each worker takes the first task in gate and calls
 * suspend on it while holding the pool's lock, then runs it outside the lock through runStart,
 * execute, runStop and tick. workerCount counts live workers, and raising pendingStops makes that
 * many workers exit.
 */
package unnamed;

public final class WorkerPool implements JobQueue
{
    public final DoublyLinkedList gate = new DoublyLinkedList();

    public int workerCount = 0;
    public int pendingStops = 0;
    public int drainLimit = 150;

    public WorkerPool()
    {
    }

    public WorkerPool(int count)
    {
        this();
        startWorkers(count);
    }

    /**
     * Spawn worker threads that take tasks from the shared queue
     * until a stop is requested.
     */
    private void startWorkers(int count)
    {
        while (count-- > 0)
        {
            final WorkerPool pool = this;
            Thread worker = new Thread(new Runnable()
            {
                public final void run()
                {
                    for (;;)
                    {
                        StateTask task;

                        synchronized (pool)
                        {
                            // Waits time out every 100 ms, so a worker rechecks the counters even
                            // if no notify arrives.
                            while (pool.pendingStops == 0
                                    && pool.gate.isEmpty())
                            {
                                try
                                {
                                    pool.wait(100);
                                }
                                catch (InterruptedException e)
                                {
                                    // An interrupted worker leaves without taking a task and
                                    // without touching pendingStops.
                                    pool.workerCount--;
                                    return;
                                }
                            }

                            // A pending stop wins over queued tasks: a worker that sees one exits
                            // even when gate is not empty.
                            if (pool.pendingStops > 0)
                            {
                                pool.workerCount--;
                                pool.pendingStops--;
                                return;
                            }

                            task = (StateTask) pool.gate.first();
                            task.suspend();
                        }

                        // execute outside the lock
                        try
                        {
                            // Each run uses the pool's batch size at that moment, which is 150 unless
                            // changed.
                            task.drainLimit = pool.drainLimit;
                            task.runStart();
                            try
                            {
                                task.execute();
                            }
                            finally
                            {
                                task.runStop();
                            }
                            task.tick();
                        }
                        catch (Exception e)
                        {
                            // A throwing task is dropped without a tick; the worker goes on with
                            // the next.
                        }
                    }
                }
            });
            // The count rises before the thread starts, so it never lags behind a running worker.
            workerCount++;
            worker.start();
        }
    }

    public final synchronized void add(StateTask task)
    {
        gate.addLast(task);

        if (pendingStops == 0)
        {
            notify();
            return;
        }

        // With stops pending, every waiting worker is woken rather than just one.
        notifyAll();
    }

    public final synchronized void remove(StateTask task)
    {
        gate.remove(task);
    }
}
