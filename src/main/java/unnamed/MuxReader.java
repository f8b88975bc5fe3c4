/*
 * Interface that reads from a DataInput for a MuxSession and returns an int.
 */
package unnamed;

import java.io.DataInput;

public interface MuxReader {
	int read(MuxSession session, DataInput input);
}
