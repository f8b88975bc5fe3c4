/*
 * Declares an object that writes itself to a DataOutput stream.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public interface Writable
{
    void write(DataOutput output) throws IOException;
}
