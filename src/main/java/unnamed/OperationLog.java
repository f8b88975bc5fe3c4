package unnamed;

/**
 * Journal of mutations to the object store, numbered by a running counter.
 *
 */
public final class OperationLog {
	public long count;
	public IntervalSet entries;
	public DoublyLinkedList history;

	/**
	 * Creates an empty operation log with a zero counter.
	 */
	public OperationLog() {
		this.count = 0L;
		this.entries = new IntervalSet();
		this.history = new DoublyLinkedList();
	}

	/**
	 * Records an insertion.
	 *
	 * @param value the object-tree node that was inserted
	 */
	public final void recordInsert(ObjectNode value) {
		// count rises before each record, so the numbers are unique and increasing.
		++this.count;
		this.entries.addLast(value);
	}

	/**
	 * Records a replacement. The new entry is added and a pair
	 * takes the old entry's place.
	 *
	 * @param old the previously stored entry
	 * @param updated the newly stored entry
	 */
	public final void recordUpdate(ObjectNode old, ObjectNode updated) {
		// The new node joins entries; a pair numbered with the new count replaces the old node.
		++this.count;
		this.entries.addLast(updated);
		LongPair pair = new LongPair(this.count);
		this.history.addLast(pair.link);
		old.replaceWith(pair);
		((Sequencer) pair.prev).addListener(this);
		((Sequencer) pair.next).removeListener(this);
	}

	/**
	 * Records a removal.
	 *
	 * @param value the object-tree node that was removed
	 */
	public final void recordRemove(ObjectNode value) {
		// A removal uses two numbers: from count 5, the pair that replaces value gets 6 and the pair
		// added to entries gets 7.
		++this.count;
		LongPair pair = new LongPair(this.count);
		this.history.addLast(pair.link);
		value.replaceWith(pair);
		((Sequencer) pair.prev).addListener(this);
		((Sequencer) pair.next).removeListener(this);

		++this.count;
		pair = new LongPair(2, this.count);
		this.history.addLast(pair.link);
		this.entries.addLast(pair);
		((Sequencer) pair.prev).addListener(this);
	}
}
