package unnamed;

public abstract class TaskQueue {
	public abstract void writeBuffer(byte[] data, int offset, int length, Object callback);

	/**
	 * Accepts any size by default; subclasses may override to set a limit.
	 */
	public boolean canAccept(long bytes) {
		return true;
	}

	public abstract void post(Runnable task);

	public abstract void shutdown();
}
