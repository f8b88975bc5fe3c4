package unnamed;

/**
 * Handles a single matched entry.
 *
 */
public interface EntryHandler {

	/**
	 * Called when an entry with the matching ID is found.
	 *
	 * @param ctx the job the entry belongs to
	 * @param childId the matched child prefix
	 * @param node the Recorder node where the entry was found
	 */
	void handle(Job ctx, String childId, Recorder node);
}
