package unnamed;

/**
 * Mix of monitor and listener for blocking result collection.
 * 
 * Blocks until visit() is called, then returns collected results.
 *
 */
public final class BlockingResult implements JobVisitor {

	private SnapshotHandle[] results = null;
	private boolean done = false;

	BlockingResult() {
	}

	/** Response data arrives here. */
	public final synchronized void visit(Job job) {
		// Results preset through setResults are refreshed in place; otherwise the job's slots are
		// taken.
		if (results != null) {
			// Pre-allocated results - just update them
			int i = results.length;
			while (--i >= 0) {
				results[i].refresh();
			}
		} else {
			// No pre-allocated results - create new ones
			results = job.createSlots();
		}

		done = true;
		// A single notify is enough because await is the only waiter on this monitor.
		notify();
	}


	/**
	 * Block until visit() is called.
	 * 
	 * Waits on the monitor and stops waiting if interrupted.
	 * Returns the collected results.
	 *
	 * @return response data
	 */
	public final synchronized SnapshotHandle[] await() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				// Give up waiting when interrupted, keeping the interrupt flag set for the caller
				Thread.currentThread().interrupt();
				break;
			}
		}

		return results;
	}

	/** Set up results (for send case). */
	public static SnapshotHandle[] setResults(BlockingResult result, SnapshotHandle[] data) {
		result.results = data;
		return data;
	}
}
