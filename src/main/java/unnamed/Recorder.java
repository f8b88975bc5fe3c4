package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Records visitor calls as codec items in queue and replays them from a stream with the same flush
 * policy. batchSize counts operations between flushes.
 */
public final class Recorder extends Scheduler {
	public final WorkQueue queue;
	/**
	 * Static, so changing it affects every Recorder and both the writer and the reader.
	 */
	public static int batchSize;

	static {
		batchSize = 8;
	}

	public Recorder() {
		this.queue = new WorkQueue();
	}

	/**
	 * Each visit appends one item. Most visits count toward batchSize and flush when it is
	 * reached. Clear, pair array, matrix and table flush at once and restart the count.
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

			private void advance() {
				this.counter += 1;
				if (this.counter >= Recorder.batchSize) {
					this.flushBatch();
				}
			}

			public final void visitIntRow(int[] values) {
				IntArrayCodec.writeIntArray(this.recorder.queue, values);
				this.advance();
			}

			public final void visitIntRowEnd(int[] values) {
				IntArraySerializer.write(this.recorder.queue, values);
				this.advance();
			}

			public final void finish() {
				ClearCodec.write(this.recorder.queue);
				this.flushBatch();
			}

			public final void visitGrid(int[][] pairs) {
				PairArrayCodec.encodeTo(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitGridEnd(int[][] pairs) {
				IntPairCodec.encodeIntPairs(this.recorder.queue, pairs);
				this.advance();
			}

			public final void visitObject(Object value) {
				ObjectSerializer1.write(this.recorder.queue, value);
				this.advance();
			}

			public final void visitObjectPair(Object first, Object second) {
				ObjectPairSerializer.write(this.recorder.queue, first, second);
				this.advance();
			}

			public final void visitObjectEnd(Object value) {
				ObjectSerializer2.writeObject(this.recorder.queue, value);
				this.advance();
			}

			public final void visitIndex(int value) {
				IntCodec.writeInt(this.recorder.queue, value);
				this.advance();
			}

			public final void flush() {
				VoidCodec.writeOp(this.recorder.queue);
				this.advance();
			}

			public final void visitMatrix(int[][] pairs) {
				IntPairArrayCodec.send(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitTable(int[][] pairs) {
				IntPairArraySerializer.writeTo(this.recorder.queue, pairs);
				this.flushBatch();
			}

			public final void visitCount(int value) {
				IntSerializer.writeTo(this.recorder.queue, value);
				this.advance();
			}

			public final void visitValue(Object value) {
				ObjectSerializer3.write(this.recorder.queue, value);
				this.advance();
			}

			public final void visitEntry(LongPair key, Object value) {
				EntryCodec.encodeEntry(this.recorder.queue, key, value);
				this.advance();
			}

			public final void visitEntryPair(LongPair id, Object first, Object second) {
				PairSerializer.write(this.recorder.queue, id, first, second);
				this.advance();
			}

			public final void visitUpdate(LongPair id, Object state) {
				LongEntryCodec.send(this.recorder.queue, id, state);
				this.advance();
			}

			public final void visitKey(LongPair key) {
				LongPairSerializer.writeTo(this.recorder.queue, key);
				this.advance();
			}

			public final void visitRemove(LongPair id) {
				RangeSerializer.write(this.recorder.queue, id);
				this.advance();
			}

			public final void visitLookup(LongPair id) {
				RangeLongCodec.enqueue(this.recorder.queue, id);
				this.advance();
			}

			public final void visitSkip(LongPair id) {
				RangeDeleteCodec.enqueue(this.recorder.queue, id);
				this.advance();
			}
		};
	}

	/**
	 * Each message starts with a type byte matching a codec's writeState. For example, 12 comes
	 * from LongEntryCodec and 19 from IntPairArrayCodec.
	 */
	public final StreamReader createStreamReader(final RowLayout baseSnapshot, final RowLayout[] allSnapshots) {
		return new StreamReader() {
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
				// allSnapshots must hold at least one snapshot. Types 9 to 12 resolve against
				// current, while types 5 to 7 always use baseSnapshot.
				this.current = allSnapshots[0];
			}

			private void resetBatch() {
				Recorder.resetOwner(this.recorder);
				this.count = 0;
			}

			private void countBatch() {
				this.count += 1;
				if (this.count >= Recorder.batchSize) {
					this.resetBatch();
				}
			}

			public final void read(DataInput input) throws IOException {
				byte type;
				switch (type = input.readByte()) {
				case 0:
					IntArrayCodec.readIntArray(input, this.recorder.queue);
					this.countBatch();
					break;
				case 1:
					IntArraySerializer.read(input, this.recorder.queue);
					this.countBatch();
					break;
				case 2:
					// Types 2 and 18 carry no payload, so nothing more is read from input.
					ClearCodec.write(this.recorder.queue);
					this.resetBatch();
					break;
				case 3:
					PairArrayCodec.readPairs(input, this.recorder.queue);
					this.resetBatch();
					break;
				case 4:
					IntPairCodec.readPairs(input, this.recorder.queue);
					this.countBatch();
					break;
				case 5:
					ObjectSerializer1.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 6:
					ObjectPairSerializer.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 7:
					ObjectSerializer2.INSTANCE.read(input, this.recorder.queue, this.snapshot);
					this.countBatch();
					break;
				case 8:
					IntCodec.readInt(input, this.recorder.queue);
					this.countBatch();
					break;
				case 9:
					ObjectSerializer3.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 10:
					EntryCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 11:
					PairSerializer.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 12:
					LongEntryCodec.INSTANCE.read(input, this.recorder.queue, this.current);
					this.countBatch();
					break;
				case 13:
					RangeDeleteCodec.readRange(input, this.recorder.queue);
					this.countBatch();
					break;
				case 14:
					LongPairSerializer.readInto(input, this.recorder.queue);
					this.countBatch();
					break;
				case 15:
					RangeSerializer.read(input, this.recorder.queue);
					this.countBatch();
					break;
				case 16:
					RangeLongCodec.readRange(input, this.recorder.queue);
					this.countBatch();
					break;
				case 17:
					int id = IntSerializer.readInto(input, this.recorder.queue);
					// Switches the snapshot used by later messages. An id outside allSnapshots
					// throws ArrayIndexOutOfBoundsException.
					this.current = this.snapshots[id];
					this.countBatch();
					break;
				case 18:
					VoidCodec.writeOp(this.recorder.queue);
					this.countBatch();
					break;
				case 19:
					IntPairArrayCodec.readPairs(input, this.recorder.queue);
					this.resetBatch();
					break;
				case 20:
					IntPairArraySerializer.readInto(input, this.recorder.queue);
					this.resetBatch();
					break;
				default:
					// Thrown as Error, so callers catching only IOException will not catch it.
					throw new Error("Unknown message type");
				}
			}
		};
	}

	/**
	 * The task can run only when the drainer has no pending items. mode 0 adds without a pending
	 * drainer.
	 */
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

			public final void execute() {
				if (this.mode == 0) {
					this.drainer.drain(this.visitor, this.batchSize);
				} else {
					this.drainer.drain(this.visitor, this.batchSize, this.pending);
				}
			}

			public final boolean canRun() {
				if (this.drainer.pendingCount() == 0) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * flushOwner and resetOwner both call flush. The writer and the reader differ only in which
	 * name they call.
	 */
	public static void flushOwner(Recorder recorder) {
		recorder.flush();
	}

	public static void resetOwner(Recorder recorder) {
		recorder.flush();
	}
}
