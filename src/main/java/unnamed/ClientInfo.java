package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Identifies the client by name; the header is a fixed tag followed by the name.
 */

public final class ClientInfo extends Mixer {
    private final String name;

    public ClientInfo() {
        this(null);
    }

    public ClientInfo(String name) {
        // A null name becomes "X", so writeUTF in encodeHeader always gets a string.
        this.name = name == null ? "X" : name;
    }

    public final byte transcode(DataInput input, DataOutput output) {
        try {
            // Two longs are read and one mixed long is written. The result is -1 on success and -2
            // on an I/O error.
            output.writeLong(mix(input.readLong(), input.readLong()));
            return -1;
        } catch (IOException e) {
            return -2;
        }
    }

    public final byte encodeHeader(DataOutput output) {
        try {
            output.writeInt(0x030201);
            output.writeUTF(name);
            return -3;
        } catch (IOException e) {
            return -2;
        }
    }

    public final int headerSize() {
        // This returns the same value as the tag written by encodeHeader.
        return 0x030201;
    }

    public final String toString() {
        return new StringBuffer().append("Client:").append(name).toString();
    }
}
