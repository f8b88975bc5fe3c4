package unnamed;

/**
 * A queue of script bytecode chunks and runnables to be executed in bulk.
 *
 */
public final class CommandQueue {

	/**
	 * Parallel arrays indexed 0..count-1, all grown by 16 together. Runnable entries leave
	 * offsets, args and data unset.
	 */
	public int count;
	public int[] offsets;
	public int[] args;
	public byte[][] data;
	public Object[] targets;

	/** Create an empty command queue. */
	public CommandQueue() {
		offsets = new int[16];
		args = new int[16];
		data = new byte[16][];
		targets = new Object[16];
	}

	/**
	 * Queue a bytecode chunk to run later.
	 *
	 * @param code bytecode
	 * @param offset where in the code the function is
	 * @param arg value pushed before execution
	 * @param obj object data for the function
	 */
	public final void add(byte[] code, int offset, int arg, Object obj) {
		if (count >= offsets.length) {
			grow();
		}
		offsets[count] = offset;
		args[count] = arg;
		data[count] = code;
		targets[count] = obj;
		count++;
	}

	/**
	 * Queue a Java runnable to execute.
	 *
	 * @param r code to run
	 */
	public final void add(Runnable r) {
		if (count >= offsets.length) {
			grow();
		}
		targets[count] = r;
		count++;
	}

	/**
	 * Run all queued commands.
	 * 
	 * Bytecode chunks run on the interpreter; runnables run directly.
	 * Clears the queue when done.
	 *
	 * @param interp interpreter for executing bytecode, or null
	 */
	public final void flush(ScriptInterpreter interp) {
		// interp may be null only when every queued entry is a Runnable; each bytecode entry calls
		// into it.
		if (interp != null) {
			interp.reset();
		}

		for (int i = 0; i < count; i++) {
			if (targets[i] instanceof Runnable) {
				((Runnable) targets[i]).run();
			} else {
				// Each bytecode entry pushes its int argument, then its target, and then executes at
				// its offset.
				interp.pushInt(args[i]);
				interp.pushObject(targets[i]);
				interp.execute(data[i], offsets[i]);
				// Slots are cleared once run so flushed code and targets are not kept alive.
				data[i] = null;
			}
			targets[i] = null;
		}

		count = 0;
	}

	/** Grow all the arrays. */
	private void grow() {
		byte[][] newData;
		offsets = ArrayUtils.resizeInts(offsets, 16);
		args = ArrayUtils.resizeInts(args, 16);
		targets = ArrayUtils.resizeObjects(targets, 16);
		// data has no resize helper here, so it is copied by hand and grows by the same 16 slots.
		System.arraycopy(data, 0, newData = new byte[data.length + 16][], 0, data.length);
		data = newData;
	}
}
