package unnamed;

public abstract class TaskQueue {
	public abstract void queueScript(byte[] code, int offset, int arg, Object obj);

	/**
	 * Waits up to timeout ms for queued work; by default it returns true at once.
	 */
	public boolean awaitWork(long timeout) {
		return true;
	}

	public abstract void post(Runnable task);

	public abstract void runPending();
}
