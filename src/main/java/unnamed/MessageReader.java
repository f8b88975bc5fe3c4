package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Deserializes messages received over a DataInput.
 * 
 * Parses each message and applies it to the owning job's listener.
 *
 */
public final class MessageReader {

	private Job owner;
	private DataInput input;
	private MessageArgs buffer;
	private RowLayout current;

	/**
	 * Read messages from input and apply them to the owner.
	 *
	 * @param owner job to apply messages to
	 * @param stream where to read messages from
	 */
	public MessageReader(Job owner, DataInput stream) {
		this.owner = owner;
		this.input = stream;
		this.buffer = new MessageArgs();
		this.current = owner.children[0];
	}

	/**
	 * Process all messages until EOF.
	 * 
	 * @throws IOException if reading fails
	 */
	public final void readAll() throws IOException {
		// EOF is the only normal exit. input is then dropped, so a further readAll on this reader
		// fails.
		try {
			while (true) {
				readMessage();
			}
		} catch (EOFException e) {
			input = null;
			return;
		}
	}

	/**
	 * Read and execute one message.
	 * 
	 * @throws IOException if reading fails
	 */
	private void readMessage() throws IOException {
		Codec reader;
		// The tag is a signed byte. Any value not listed, negatives included, throws before
		// anything is read.
		switch (input.readByte()) {
			default:
				throw new RuntimeException("Unknown message type");
			case 11:
				reader = EntryPairCodec.INSTANCE;
				break;
			case 9:
				reader = ValueCodec.INSTANCE;
				break;
			case 10:
				reader = EntryCodec.INSTANCE;
				break;
			case 12:
				reader = UpdateCodec.INSTANCE;
				break;
			case 14:
				reader = KeyCodec.INSTANCE;
				break;
			case 17:
				// Switches the layout later groups decode with, as Recorder's reader does.
				current = owner.children[CountCodec.readInto(input, buffer)];
				reader = null;
				break;
			case 16:
				reader = LookupCodec.INSTANCE;
				break;
			case 20:
				reader = TableCodec.INSTANCE;
				break;
			case 19:
				reader = MatrixCodec.INSTANCE;
				break;
			case 15:
				reader = RemoveCodec.INSTANCE;
				break;
			case 13:
				reader = SkipCodec.INSTANCE;
		}
		// The codec fills buffer; its first value is the operation, which reads its remaining
		// values from the same buffer.
		if (reader != null) {
			reader.read(input, buffer, current);
		}
		((Persistable)buffer.next()).applyTo(owner.getListener(), buffer);
	}

	/**
	 * Value supplier that buffers values from a message for
	 * dispatch through a visitor.
	 *
	 */
	private static final class MessageArgs implements ValueSupplier, ItemSink {
		private Object[] values;
		private int index;

		/**
		 * Creates an empty message args buffer.
		 */
		private MessageArgs() {
			values = new Object[4];
			// Index starts past the end, so next before any add throws.
			index = values.length;
		}

		/**
		 * Adds four values to the buffer.
		 *
		 * @param a the first value
		 * @param b the second value
		 * @param c the third value
		 * @param d the fourth value
		 */
		public final void add(Object a, Object b, Object c, Object d) {
			values[0] = a;
			values[1] = b;
			values[2] = c;
			values[3] = d;
			// Each add overwrites the previous message and nulls unused slots. Reading an unused
			// slot returns null; only a read past four throws.
			index = 0;
		}

		public final void add(Object a, Object b, Object c) {
			values[0] = a;
			values[1] = b;
			values[2] = c;
			values[3] = null;
			index = 0;
		}

		public final void add(Object a, Object b) {
			values[0] = a;
			values[1] = b;
			values[2] = null;
			values[3] = null;
			index = 0;
		}

		public final void add(Object a) {
			values[0] = a;
			values[1] = null;
			values[2] = null;
			values[3] = null;
			index = 0;
		}

		public final Object next() {
			if (index >= 4) {
				throw new RuntimeException("Attempt to read more data than was stored!");
			}

			Object result = values[index];
			// Slots are cleared as read so the buffer does not keep message objects alive.
			values[index++] = null;
			return result;
		}
	}
}
