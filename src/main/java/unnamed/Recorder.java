/*
 * Schedules work through a WorkQueue that it owns. createBatchWriter encodes each Visitor call
 * into the queue through a codec. createStreamReader decodes type-tagged messages from a DataInput
 * into the same queue, and createCommandTask returns a StateTask that drains the queue into a
 * given Visitor. Writer and reader both count items and call flushOwner every batchSize items, or
 * at once after finish, grid, matrix and table items.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class Recorder extends Scheduler {
	public final WorkQueue queue;
	/**
	 * Static, so every Recorder, writer and reader shares it; with the default 8 the eighth
	 * counted item triggers a flush, and any value of 1 or less flushes on every item.
	 */
	public static int batchSize = 8;

	public Recorder() {
		this.queue = new WorkQueue();
	}

	/**
	 * Each visit appends one item. Most visits count toward batchSize and flush when it is
	 * reached. finish, visitGrid, visitMatrix and visitTable flush at once and restart the count.
	 */
	public final Visitor createBatchWriter() {
		return new Visitor() {
			private int counter;
			private final Recorder recorder;

			{
				this.recorder = Recorder.this;
				this.counter = 0;
			}

			private void flushBatch() {
				Recorder.flushOwner(this.recorder);
				this.counter = 0;
			}

			// The counter restarts on every flush, whether from advance or flushBatch, so a grid
			// visit after five counted items starts a fresh batch of eight.
			private void advance() {
				this.counter += 1;
				if (this.counter >= Recorder.batchSize) {
					this.flushBatch();
				}
			}

			public final void visitIntRow(int[] values) {
				IntRowCodec.writeIntArray(this.recorder.queue, values);
				this.advance();
			}

			public final void visitIntRowEnd(int[] values) {
				IntRowEndCodec.write(this.recorder.queue, values);
				this.advance();
			}

			public final void finish() {
				FinishCodec.write(this.recorder.queue);
				this.flushBatch();
			}

			public final void visitGrid(int[][] pairs) {
				GridCodec.encodeTo(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitGridEnd(int[][] pairs) {
				GridEndCodec.encodeIntPairs(this.recorder.queue, pairs);
				this.advance();
			}

			public final void visitObject(Object value) {
				ObjectCodec.write(this.recorder.queue, value);
				this.advance();
			}

			public final void visitObjectPair(Object first, Object second) {
				ObjectPairCodec.write(this.recorder.queue, first, second);
				this.advance();
			}

			public final void visitObjectEnd(Object value) {
				ObjectEndCodec.write(this.recorder.queue, value);
				this.advance();
			}

			public final void visitIndex(int value) {
				IndexCodec.writeInt(this.recorder.queue, value);
				this.advance();
			}

			// Unlike finish, this only queues a flush op and counts toward the batch; it does not
			// call flushOwner.
			public final void flush() {
				FlushCodec.writeOp(this.recorder.queue);
				this.advance();
			}

			public final void visitMatrix(int[][] pairs) {
				MatrixCodec.send(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitTable(int[][] pairs) {
				TableCodec.writeTo(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitCount(int value) {
				CountCodec.writeTo(this.recorder.queue, value);
				this.advance();
			}

			public final void visitValue(Object value) {
				ValueCodec.write(this.recorder.queue, value);
				this.advance();
			}

			public final void visitEntry(LongPair key, Object value) {
				EntryCodec.encodeEntry(this.recorder.queue, key, value);
				this.advance();
			}

			public final void visitEntryPair(LongPair id, Object first, Object second) {
				EntryPairCodec.write(this.recorder.queue, id, first, second);
				this.advance();
			}

			public final void visitUpdate(LongPair id, Object state) {
				UpdateCodec.send(this.recorder.queue, id, state);
				this.advance();
			}

			public final void visitKey(LongPair key) {
				KeyCodec.writeTo(this.recorder.queue, key);
				this.advance();
			}

			public final void visitRemove(LongPair id) {
				RemoveCodec.write(this.recorder.queue, id);
				this.advance();
			}

			public final void visitLookup(LongPair id) {
				LookupCodec.enqueue(this.recorder.queue, id);
				this.advance();
			}

			public final void visitSkip(LongPair id) {
				SkipCodec.enqueue(this.recorder.queue, id);
				this.advance();
			}
		};
	}

	/**
	 * Each message starts with a type byte matching a codec's writeState. For example, 12 comes
	 * from UpdateCodec and 19 from MatrixCodec.
	 */
	public final StreamReader createStreamReader(final RowLayout baseSnapshot, final RowLayout[] allSnapshots) {
		return new StreamReader() {
			// Object messages (types 5 to 7) always decode with snapshot, while types 9 to 12 use
			// current, which type 17 switches.
			private final RowLayout snapshot;
			private final RowLayout[] snapshots;
			private RowLayout current;
			private int count;
			private final Recorder recorder;

			{
				this.recorder = Recorder.this;
				this.count = 0;
				this.snapshot = baseSnapshot;
				this.snapshots = allSnapshots;
				// allSnapshots must be non-empty, since element 0 is the starting layout.
				this.current = allSnapshots[0];
			}

			private void resetBatch() {
				Recorder.flushOwner(this.recorder);
				this.count = 0;
			}

			private void countBatch() {
				this.count += 1;
				if (this.count >= Recorder.batchSize) {
					this.resetBatch();
				}
			}

			public final void read(DataInput input) throws IOException {
				// Types 2 and 18 carry no payload. Types 2, 3, 19 and 20 flush at once and the
				// rest count toward batchSize, as in the writer.
				switch (input.readByte()) {
				case 0:
					IntRowCodec.readIntArray(input, this.recorder.queue);
					this.countBatch();
					break;
				case 1:
					IntRowEndCodec.read(input, this.recorder.queue);
					this.countBatch();
					break;
				case 2:
					FinishCodec.write(this.recorder.queue);
					this.resetBatch();
					break;
				case 3:
					GridCodec.readPairs(input, this.recorder.queue);
					this.resetBatch();
					break;
				case 4:
					GridEndCodec.readPairs(input, this.recorder.queue);
					this.countBatch();
					break;
				case 5:
					ObjectCodec.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 6:
					ObjectPairCodec.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 7:
					ObjectEndCodec.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 8:
					IndexCodec.readInt(input, this.recorder.queue);
					this.countBatch();
					break;
				case 9:
					ValueCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 10:
					EntryCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 11:
					EntryPairCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 12:
					UpdateCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 13:
					SkipCodec.readRange(input, this.recorder.queue);
					this.countBatch();
					break;
				case 14:
					KeyCodec.readInto(input, this.recorder.queue);
					this.countBatch();
					break;
				case 15:
					RemoveCodec.read(input, this.recorder.queue);
					this.countBatch();
					break;
				case 16:
					LookupCodec.readRange(input, this.recorder.queue);
					this.countBatch();
					break;
				case 17:
					int id = CountCodec.readInto(input, this.recorder.queue);
					// The index returned by CountCodec selects the layout for later value, entry
					// and update messages; an index outside snapshots throws
					// ArrayIndexOutOfBoundsException.
					this.current = this.snapshots[id];
					this.countBatch();
					break;
				case 18:
					FlushCodec.writeOp(this.recorder.queue);
					this.countBatch();
					break;
				case 19:
					MatrixCodec.readPairs(input, this.recorder.queue);
					this.resetBatch();
					break;
				case 20:
					TableCodec.readInto(input, this.recorder.queue);
					this.resetBatch();
					break;
				default:
					// Error rather than IOException, so handlers that catch only IOException do
					// not see it.
					throw new Error("Unknown message type");
				}
			}
		};
	}

	public final StateTask createCommandTask(final Visitor commands, JobQueue jobQueue) {
		return new StateTask(jobQueue, this) {
			public final WorkQueue.Drainer drainer;
			public final Visitor visitor;
			private int mode;
			private WorkQueue.Drainer pending;

			{
				this.drainer = Recorder.this.queue.createDrainer();
				this.visitor = commands;
			}

			// Each run passes the visitor and the inherited drainLimit to the drainer created from
			// this recorder's queue.
			public final void execute() {
				if (this.mode == 0) {
					this.drainer.drain(this.visitor, this.drainLimit);
				} else {
					this.drainer.drain(this.visitor, this.drainLimit, this.pending);
				}
			}

			// Ready only when the drainer reports a pending count of zero.
			public final boolean canRun() {
				return this.drainer.pendingCount() == 0;
			}
		};
	}

	/**
	 * The writer and the reader both call this at the end of a batch.
	 */
	public static void flushOwner(Recorder recorder) {
		// Delegates to the recorder's inherited flush.
		recorder.flush();
	}
}
