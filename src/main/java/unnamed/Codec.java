package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads one message payload (the tag byte already consumed) and queues its operation followed by
 * the values it carries.
 */
public interface Codec {
    void read(DataInput in, ItemSink sink, RowLayout layout) throws IOException;
}
