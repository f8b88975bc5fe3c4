package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The RowLayout layout is set once in the constructor and fixed for the object's life.
 */
public abstract class FlexClassBase implements FieldReader, Streamable {
	public final RowLayout layout;

	public FlexClassBase(RowLayout layout) {
		this.layout = layout;
	}

	public abstract int compareData(byte[] order, FlexClassBase other);

	public abstract int pushField(int field, int[] values, int offset);

	public abstract int pushField(int field, Object[] values, int offset);

	public abstract void read(DataInput input) throws IOException;

	public abstract void write(DataOutput output) throws IOException;
}
