package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads, writes, creates and compares the values of one object field of a row layout.
 */
public abstract class SerialObject {
    public abstract byte typeCode();

    public abstract Object createValue();

    public abstract Object readValue(DataInput input) throws IOException;

    public abstract void writeValue(Object value, DataOutput output) throws IOException;

    public abstract int compareValues(Object a, Object b);
}
