package unnamed;

public final class TaskLauncher
{
    /**
     * The queue task starts before the command task exists. job.task and flags are set before
     * the command task is submitted.
     */
    public static void start(Job job, Recorder recorder, JobQueue queue)
    {
        QueueTask task;
        task = new QueueTask(queue);
        task.start();

        StateTask command;
        command = recorder.createCommandTask(job.getListener(), task);
        job.task = command;
        job.flags = 0;
        command.submit();
    }

    public static void attach(final Recorder source, Job job)
    {
        job.accept(new JobVisitor()
        {
            private final Recorder recorder = source;

            public final void visit(Job target)
            {
                target.setListener(recorder.createBatchWriter());
            }
        });
    }

    public static void chain(Job source, Job job, Recorder recorder, JobQueue queue, JobQueue gate, Runnable callback)
    {
        job.accept(new ChainCallback(gate, queue, source, recorder, callback));
    }
}
