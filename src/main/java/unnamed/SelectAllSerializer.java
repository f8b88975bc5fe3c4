package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class SelectAllSerializer extends JobSerializer {

    public static final JobSerializer INSTANCE = new SelectAllSerializer();

    // --- Deserialize a single object ---
    // Reads a type byte and, if it matches, reads state. Throws IOException on unexpected type.
    public final Job read(DataInput in) throws IOException {
        // Only type byte 0 is accepted. The byte is consumed even when the method then throws.
        if (in.readByte() == 0) {
            SelectAllFlow saf;
            (saf = new SelectAllFlow()).readFrom(in);
            return saf;
        }
        throw new IOException("flowType != SELECT_ALL");
    }

    // --- Serialize a single object ---
    // Unwraps a SelectAllFlow to its source, then writes type byte 0 and the flow.
    public final void write(DataOutput out, Job val) throws IOException {
        // Only a value that is still a SelectAllFlow after unwrapping is written. Any other value
        // throws before writing, as read does for another type byte.
        if (val instanceof SelectAllFlow) {
            val = ((SelectAllFlow) val).getSource();
        }
        if (val instanceof SelectAllFlow) {
            out.writeByte(0);
            ((SelectAllFlow) val).writeTo(out);
        } else {
            throw new IOException("flowType != SELECT_ALL");
        }
    }
}
