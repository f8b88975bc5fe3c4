/*
 * Serializes String values under type code 1 through DataInput.readUTF and DataOutput.writeUTF,
 * creates an empty string as the default value, and orders values with String.compareTo.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class StringSerializer extends SerialObject {
    public static final StringSerializer INSTANCE = new StringSerializer();

    public final byte typeCode() {
        return 0x01;
    }

    public final Object createValue() {
        return new String();
    }

    public final Object readValue(DataInput input) throws IOException {
        return input.readUTF();
    }

    public final void writeValue(Object value, DataOutput output) throws IOException {
        output.writeUTF((String) value);
    }

    public final int compareValues(Object a, Object b) {
        return ((String) a).compareTo((String) b);
    }
}
