package unnamed;

/**
 * Singly-linked list of fixed-size chunks (64 slots each), used as a
 * FIFO queue. Items are read back through a {@link NodeCursor}.
 *
 * <p>Used by {@link ObservableTable.BatchSink} to accumulate
 * operations during a batch and replay them on demand.</p>
 *
 */
public final class ChunkedQueue {
	public ChunkNode chunk;
	public int writePos;
	public int size;
	/**
	 * This is not final and is read when each chunk is made, so a change affects only later
	 * chunks. add and next use each chunk's own length.
	 */
	public static int CHUNK_SIZE = 64;

	/**
	 * Creates an empty chunked queue with one pre-allocated chunk.
	 */
	public ChunkedQueue() {
		chunk = new ChunkNode();
	}

	/**
	 * Appends an item. Moves on to the next chunk (allocating it if
	 * needed) when the current one is full, and increments the size.
	 *
	 * @param op the object to enqueue
	 */
	public final void add(Object op) {
		ChunkNode next;
		// Only the chunk being written is held here; earlier chunks stay reachable only through
		// cursors still reading them.
		chunk.items[writePos++] = op;
		// Moving on as soon as a chunk fills keeps chunk/writePos on a free slot, where a new
		// cursor starts.
		if (writePos >= chunk.items.length) {
			if (chunk.next == null)
				chunk.next = next = new ChunkNode();
			else
				next = chunk.next;
			chunk = next;
			writePos = 0;
		}
		// size counts every item ever added and never goes down.
		++size;
	}

	/**
	 * Returns a new cursor positioned at the current write position,
	 * so it reads the items added after this call.
	 *
	 * @return a cursor for reading items sequentially
	 */
	public final NodeCursor iterator() {
		return new NodeCursor(this);
	}

	/**
	 * A chunk of {@code CHUNK_SIZE} object slots with a forward link.
	 *
	 */
	public static final class ChunkNode {
		public final Object[] items;
		public ChunkNode next;

		/**
		 * Creates an empty chunk node with a pre-allocated array.
		 */
		public ChunkNode() {
			this.items = new Object[CHUNK_SIZE];
		}
	}

	/**
	 * Cursor that iterates through a {@link ChunkedQueue} in
	 * insertion order.
	 *
	 */
	public static final class NodeCursor {
		private final ChunkedQueue owner;
		public ChunkNode node;
		public int index;
		public int seen;

		/**
		 * Creates a cursor positioned at the given queue's current
		 * write position.
		 *
		 * @param owner the queue to traverse
		 */
		public NodeCursor(ChunkedQueue owner) {
			this.owner = owner;
			this.reset();
		}

		/**
		 * Returns the next item in insertion order, advancing
		 * to the next chunk when the current one is exhausted.
		 *
		 * @return the next added item
		 */
		public final Object next() {
			Object result;
			// There is no bounds check, so callers must not read past the writer. node.next is set
			// whenever the item just read was written, because add links the next chunk as soon as
			// one fills.
			result = this.node.items[this.index++];
			if (this.index >= this.node.items.length) {
				this.node = this.node.next;
				this.index = 0;
			}
			++this.seen;
			return result;
		}

		/**
		 * Moves the cursor to the queue's current write position.
		 */
		public final void reset() {
			this.node = this.owner.chunk;
			this.index = this.owner.writePos;
			// seen mirrors the queue's size at the cursor's position.
			this.seen = this.owner.size;
		}

		/**
		 * Copies the read position from another cursor, allowing
		 * one cursor to track another's progress.
		 *
		 * @param other the cursor to copy from
		 */
		public final void copyFrom(NodeCursor other) {
			this.node = other.node;
			this.index = other.index;
			this.seen = other.seen;
		}
	}
}
