package unnamed;

/**
 * Task with a small state machine that moves between a job queue
 * and a scheduler.
 *
 */
public abstract class StateTask extends LinkedNode {

	public final JobQueue host;
	public final Scheduler scheduler;
	public final LinkedNode handle;
	/**
	 * 0 is new, 1 is set by activate, 2 by finish, 3 by suspend and 4 by cancel. No method here
	 * leaves state 4.
	 */
	public byte state;
	public int drainLimit;

	public Runnable onStart;
	public Runnable onStop;

	/** Create a new task on the given queue with default state settings. */
	public StateTask(JobQueue host, Scheduler scheduler) {
		this.host = host;
		this.scheduler = scheduler;
		// A separate node points back to this task, so submit links it in the scheduler apart from
		// the task's own links.
		handle = new Handle(this);

		state = 0;
		drainLimit = -1;
	}

	/** The node submit hands to the scheduler; task is the task it stands for. */
	public static final class Handle extends LinkedNode {
		public final StateTask task;

		Handle(StateTask task) {
			this.task = task;
		}
	}

	/** Do the actual work. */
	public abstract void execute();

	/** Fire the start callback. Thread safe. */
	public final void runStart() {
		Runnable cb;
		// The callback is read under the lock but runs outside it, so it never runs holding this
		// task's monitor.
		synchronized (this) {
			cb = onStart;
		}

		if (cb != null) {
			cb.run();
		}
	}

	/** Fire the stop callback. Thread safe. */
	public final void runStop() {
		Runnable cb;
		synchronized (this) {
			cb = onStop;
		}

		if (cb != null) {
			cb.run();
		}
	}

	/** Hand this task's handle to the scheduler. */
	public final void submit() {
		scheduler.add(handle);
	}

	/** Pass this task back to the scheduler. */
	public void requeue() {
		scheduler.requeue(this);
	}

	/** Check if the task currently meets conditions to execute. */
	public abstract boolean canRun();

	/** Step the task while holding the scheduler's lock. */
	public final void tick() {
		// Locks are taken scheduler first, then task (step is synchronized).
		synchronized (scheduler) {
			step();
		}
	}

	/** Advance task state: re-add if finished, otherwise activate or finish. */
	public final synchronized void step() {
		// A finished task is added to host again without checking canRun.
		if (state == 2) {
			host.add(this);
		} else if (canRun()) {
			activate();
		} else {
			finish();
		}
	}

	/** Move to active state. */
	public final void activate() {
		// activate and finish take no lock of their own.
		if (state != 3 && state != 0) {
			return;
		}

		state = 1;
		scheduler.add(this);
	}

	/** Move to finished state. */
	public final void finish() {
		if (state == 1) {
			state = 2;
			scheduler.remove(this);
		} else if (state == 3 || state == 0) {
			state = 2;
		} else {
			return;
		}

		host.add(this);
	}

	/** Cancel the task. */
	public final synchronized void cancel() {
		if (state == 2) {
			state = 4;
			host.remove(this);
		} else if (state == 3) {
			state = 4;
		} else if (state == 1) {
			state = 4;
			scheduler.remove(this);
		}
	}

	/** Pause the task without cancelling. */
	public final synchronized void suspend() {
		// Only a finished task can be suspended.
		if (state != 2) {
			return;
		}

		state = 3;
		host.remove(this);
	}
}
