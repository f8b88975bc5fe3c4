package unnamed;

/**
 * Result helper.
 * 
 * Turns asynchronous job results into blocking calls that return
 * the actual data.
 *
 */
public final class ResultHelper {

	/**
	 * Execute a job and block until it completes.
	 * 
	 * Hands a BlockingResult visitor to the job, waits for it to be visited,
	 * and returns the collected results.
	 *
	 * @param job the job to run
	 * @return response arrays
	 */
	public static SnapshotHandle[] collect(Job job) {
		BlockingResult visitor = new BlockingResult();
		// The visitor must be handed to the job before waiting. If the thread is interrupted, await
		// returns early with whatever results exist, possibly null.
		job.accept(visitor);
		return visitor.await();
	}

	/**
	 * Send results back and block until acknowledged.
	 * 
	 * Creates a BlockingResult, injects the results directly,
	 * hands it to the job, and blocks until it is visited.
	 *
	 * @param job the job to attach results to
	 * @param data the data to send back
	 */
	public static void send(Job job, SnapshotHandle[] data) {
		BlockingResult visitor = new BlockingResult();
		// Results set in advance make visit refresh them in place rather than create new slots.
		BlockingResult.setResults(visitor, data);
		job.accept(visitor);
		visitor.await();
	}
}
