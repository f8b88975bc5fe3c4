package unnamed;

/**
 * Table of values that journals its mutations and notifies an observer.
 * Mutations made during a batch are recorded into a sink and replayed
 * into the journal when the batch ends.
 * 
 */
public final class ObservableTable {
	
	/**
	 * Every put and remove reuses this cursor. indexHook reads its position right after a mutation,
	 * before the next one overwrites it.
	 */
	public PathCursor cursor = new PathCursor();
	
	public PersistentRedBlackTree table;
	
	public OperationLog journal;
	
	public boolean batching;
	
	public boolean rollbackPending;
	
	/**
	 * Taken in beginBatch; commit restores the table to it, and a replaying endBatch closes it.
	 */
	public Tree snapshot;
	
	public BatchSink batchSink;
	
	public BatchCursor batchCursor;
	
	public TableListener listener;
	
	/**
	 * Shared lookup key for remove. Its value is cleared afterwards so the probe does not keep the
	 * caller's object.
	 */
	public ObjectNode probe;
	
	public final SegmentView view;
	
	public Visitor observer;
	
	public IndexHook indexHook;

	/**
	 * Creates a new ObservableTable with the given comparator.
	 *
	 * @param cmp comparator for key ordering
	 */
	public ObservableTable(ValueComparator cmp) {
		this.table = new PersistentRedBlackTree(new KeyComparator(cmp));
		this.journal = new OperationLog();
		this.snapshot = null;
		this.batchSink = new BatchSink();
		// The cursor starts at the queue's current end, so it replays only entries recorded after
		// it is opened or reset.
		this.batchCursor = batchSink.openCursor();
		this.listener = new TableListener(this);
		this.probe = new ObjectNode(null);
		this.view = new SegmentView(this);
	}

	/**
	 * Creates a point-in-time snapshot of the current mappings.
	 *
	 * @return a snapshot handle for the current table state
	 */
	public final SnapshotHandle openSnapshot() {
		return new SnapshotHandle(this.table.snapshot());
	}

	/**
	 * Marks the start of a batch operation. Mutations after this call
	 * are recorded into the sink until the batch ends.
	 *
	 * @param request passed on to the observer
	 */
	public final void beginBatch(int[] request) {
		// The snapshot is taken before batching is set, so it holds the state before any batched
		// mutation.
		this.snapshot = this.table.snapshot();
		this.batching = true;
		if (this.observer != null) {
			this.observer.visitIntRow(request);
		}
	}

	/**
	 * Marks that the current batch should be rolled back; the next
	 * endBatch then skips replaying the recorded mutations.
	 *
	 * @param request passed on to the observer
	 */
	public final void markRollback(int[] request) {
		this.rollbackPending = true;
		if (this.observer != null) {
			this.observer.visitIntRowEnd(request);
		}
	}

	/**
	 * Resets the live table to the snapshot taken when the batch began
	 * and leaves batch mode.
	 */
	public final void commit() {
		// Resetting the cursor first discards the batch's recorded ops, so a later endBatch
		// replays none of them. rollbackPending is left as it is.
		batchCursor.reset();
		this.table.restoreFrom(this.snapshot);
		this.batching = false;
		if (this.observer != null) {
			this.observer.finish();
		}
		if (this.indexHook != null) {
			this.indexHook.onCommit();
		}
	}

	/**
	 * Ends the current batch. Unless a rollback was requested, the
	 * recorded mutations are replayed into the journal.
	 *
	 * @param pending passed on to the observer
	 */
	public final void endBatch(int[][] pending) {
		// On a rollback request, batching stays on and the snapshot stays open; only the replay
		// branch below or commit leaves batch mode.
		if (this.rollbackPending) {
			this.rollbackPending = false;
		} else {
			// Replay runs before the snapshot closes, and listener turns each recorded op into a
			// journal entry.
			this.batchCursor.replay(this.listener);
			this.snapshot.close();
			this.batching = false;
		}

		if (this.observer != null) {
			this.observer.visitGrid(pending);
		}

		if (this.indexHook != null) {
			this.indexHook.onEndBatch(this.table);
		}
	}


	/**
	 * Inserts or replaces a value for the given key.
	 * 
	 *
	 * @param value the value to store
	 * @return the previous value, or null if this was an insert
	 */
	public final Object put(Object value) {
		ObjectNode newRec = new ObjectNode(value);
		ObjectNode oldRec;

		// table.put returns the replaced record, or null on a fresh insert.
		if ((oldRec = (ObjectNode) this.table.put(this.cursor, newRec)) == null) {
			insertValue(newRec);
			return null;
		}

		updateValue(oldRec, newRec);
		return oldRec.value;
	}

	/**
	 * Removes a value.
	 * 
	 *
	 * @param value the value to remove
	 * @return the removed value, or null if not found
	 */
	public final Object remove(Object value) {
		// This removes the entry matching value; the probe carries the key for the lookup.
		probe.value = value;
		ObjectNode rec = (ObjectNode) table.removeValue(cursor, probe);
		probe.value = null;
		if (rec != null) {
			removeValue(rec);
			return rec.value;
		}
		return null;
	}

	/**
	 * Records insertion into either the active batch sink
	 * (batched mode) or the journal (live mode).
	 *
	 * @param record the newly inserted object-tree node
	 */
	private void insertValue(ObjectNode record) {
		// In batch mode the journal is written only when endBatch replays the sink. Observer and
		// indexHook are notified at once in both modes.
		if (batching) {
			ObjectCodec.write(batchSink, record);
		} else {
			journal.recordInsert(record);
		}
		if (observer != null) {
			observer.visitObject(record.value);
		}
		if (indexHook != null) {
			indexHook.onInsert(cursor.position);
		}
	}

	/**
	 * Records value replacement into either the active batch sink
	 * (batched mode) or the journal (live mode).
	 *
	 * @param old the previously stored object-tree node
	 * @param updated the newly stored object-tree node
	 */
	private void updateValue(ObjectNode old, ObjectNode updated) {
		if (batching) {
			ObjectPairCodec.write(batchSink, old, updated);
		} else {
			journal.recordUpdate(old, updated);
		}
		if (observer != null) {
			observer.visitObjectPair(old.value, updated.value);
		}
		if (indexHook != null) {
			indexHook.onUpdate(cursor.position);
		}
	}

	/**
	 * Records removal into either the active batch sink
	 * (batched mode) or the journal (live mode).
	 *
	 * @param record the removed object-tree node
	 */
	private void removeValue(ObjectNode record) {
		if (batching) {
			ObjectEndCodec.write(batchSink, record);
		} else {
			journal.recordRemove(record);
		}
		if (observer != null) {
			observer.visitObjectEnd(record.value);
		}
		if (indexHook != null) {
			indexHook.onRemove(cursor.position);
		}
	}

	/**
	 * Sink that queues the recorded operations of a batch and
	 * creates cursors over them.
	 *
	 */
	public static final class BatchSink implements ItemSink {
		public ChunkedQueue queue = new ChunkedQueue();
		/**
		 * Counts entries, not queue items: a four-value add grows the queue by 4 and count by 1.
		 */
		public int count;

		/**
		 * Adds a single-element entry.
		 *
		 * @param a the value
		 */
		public final void add(Object a) {
			queue.add(a);
			++count;
		}

		/**
		 * Adds a two-element entry.
		 *
		 * @param a first value
		 * @param b second value
		 */
		public final void add(Object a, Object b) {
			queue.add(a);
			queue.add(b);
			++count;
		}

		/**
		 * Adds a three-element entry.
		 *
		 * @param a first value
		 * @param b second value
		 * @param c third value
		 */
		public final void add(Object a, Object b, Object c) {
			queue.add(a);
			queue.add(b);
			queue.add(c);
			++count;
		}

		/**
		 * Adds a four-element entry.
		 *
		 * @param a first value
		 * @param b second value
		 * @param c third value
		 * @param d fourth value
		 */
		public final void add(Object a, Object b, Object c, Object d) {
			queue.add(a);
			queue.add(b);
			queue.add(c);
			queue.add(d);
			++count;
		}

		/**
		 * Opens a cursor over this sink's pending entries.
		 *
		 * @return a BatchCursor for replaying the sink's contents
		 */
		public final BatchCursor openCursor() {
			return new BatchCursor(this);
		}
	}

	/**
	 * Cursor that replays pending operations from a {@link BatchSink}
	 * queue through a visitor.
	 *
	 */
	public static final class BatchCursor implements ValueSupplier {
		public ChunkedQueue.NodeCursor cursor;
		private final BatchSink owner;
		/**
		 * Entries replayed so far; replay stops when it equals the sink's count.
		 */
		public int count;

		/**
		 * Creates a cursor for the given sink.
		 *
		 * @param sink the BatchSink whose queue to read
		 */
		public BatchCursor(BatchSink sink) {
			owner = sink;
			this.cursor = sink.queue.iterator();
			this.count = sink.count;
		}

		/**
		 * Moves the cursor to the sink's current write position.
		 */
		public final void reset() {
			// Any entries not yet replayed are skipped.
			this.cursor.reset();
			this.count = owner.count;
		}

		/**
		 * Returns the next value from the sink's queue.
		 *
		 * @return the next queued value
		 */
		public final Object next() {
			return this.cursor.next();
		}

		/**
		 * Replays all pending operations through a visitor.
		 *
		 * @param visitor the target to receive dispatched callbacks
		 */
		public final void replay(Visitor visitor) {
			while (this.count != this.owner.count) {
				Persistable op;
				op = (Persistable)this.cursor.next();
				// applyTo reads the op's remaining values through this cursor and must take
				// exactly as many as were written, or later entries are misread.
				op.applyTo(visitor, this);
				++this.count;
			}
		}
	}

	/**
	 * Probe wrapper that exposes lookup, insert, and remove on the
	 * table without journaling.
	 *
	 */
	public static final class ProbeView {
		private final ObservableTable owner;

		/**
		 * Creates a probe view referencing the given
		 * ObservableTable (owner).
		 *
		 * @param owner the owning ObservableTable instance
		 */
		public ProbeView(ObservableTable owner) {
			this.owner = owner;
		}

		/**
		 * Finds a node matching the key of the given node.
		 *
		 * @param key the probe node whose value is compared
		 * @return the matching node, or null if not found
		 */
		public final ObjectNode find(ObjectNode key) {
			return (ObjectNode)owner.table.find(key);
		}

		/**
		 * Inserts or replaces the given node in the table.
		 *
		 * @param value the node to insert
		 * @return the previously stored node, or null if this was a
		 *         new insertion
		 */
		public final ObjectNode put(ObjectNode value) {
			ObjectNode old;
			if ((old = (ObjectNode)owner.table.put(
					owner.cursor, value)) == null) {
				// ProbeView writes neither journal nor sink; only the observer hears of changes.
				if (owner.observer != null)
					owner.observer.visitObject(value.value);
			} else {
				if (owner.observer != null)
					owner.observer.visitObjectPair(old.value,
							value.value);
			}
			return old;
		}

		/**
		 * Removes the node matching the key of the given node.
		 *
		 * @param key the node whose key is used for lookup
		 * @return true if the node was removed and the observer notified
		 */
		public final boolean remove(ObjectNode key) {
			// Returns true only if an entry was removed and an observer exists. With no observer
			// the entry is still removed, but false is returned.
			if (owner.table.removeEntry(owner.cursor, key) && owner.observer != null) {
				owner.observer.visitObjectEnd(key.value);
				return true;
			}
			return false;
		}
	}

	/**
	 * Grants access to the probe view and the journal.
	 *
	 */
	public static final class SegmentView implements ItemGroup {
		private final ObservableTable owner;
		private final ProbeView probeView;

		/**
		 * Creates a segment view referencing the given
		 * ObservableTable.
		 *
		 * @param owner the owning ObservableTable instance
		 */
		public SegmentView(ObservableTable owner) {
			this.owner = owner;
			this.probeView = new ProbeView(owner);
		}

		/**
		 * Returns the probe view for direct table interaction.
		 *
		 * @return a ProbeView for table lookups
		 */
		public final ProbeView openProbe() {
			return probeView;
		}

		/**
		 * Returns the operation log.
		 *
		 * @return the OperationLog instance
		 */
		public final OperationLog journal() {
			return owner.journal;
		}
	}
}
