package unnamed;

/**
 * Visited by the target job: starts a command task that replays what recorder records into the
 * target's listener, then hangs recorder on the source job. callback runs before the task
 * starts.
 */
public final class ChainCallback implements JobVisitor {
    public final JobQueue gate;
    public final JobQueue queue;
    public final Job source;
    public final Recorder recorder;
    public final Runnable callback;
    public StateTask task;

    public ChainCallback(JobQueue gate, JobQueue queue, Job source, Recorder recorder, Runnable callback) {
        this.gate = gate;
        this.queue = queue;
        this.source = source;
        this.recorder = recorder;
        this.callback = callback;
    }

    public final void visit(Job target) {
        this.task = this.recorder.createCommandTask(target.getListener(), this.queue);
        TaskLauncher.attach(this.recorder, this.source);
        new CompletionRunnable(this, this.task).run();
    }
}
