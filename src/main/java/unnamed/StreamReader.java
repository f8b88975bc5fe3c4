/*
 * Callback that consumes data from a DataInput and may throw IOException.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public interface StreamReader {
    void read(DataInput in) throws IOException;
}
