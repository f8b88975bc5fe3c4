package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class FlowDecoder {
    public static final FlowDecoder INSTANCE = new FlowDecoder();

    /**
     * Reads a flow whose leading type byte must be 1.
     * Returns null if the stream cannot be read.
     */
    public final Job readFlow(DataInput input) {
        try {
            if (1 == input.readByte()) {
                return SelectAllSerializer.INSTANCE.read(input);
            } else {
                // Any other type byte throws RuntimeException, which escapes instead of returning
                // null.
                throw new RuntimeException("Unexpected flow type provided!");
            }
        } catch (IOException exception) {
            return null;
        }
    }
}
