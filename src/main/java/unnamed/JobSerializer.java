/*
 * Abstract converter between a Job and a binary DataInput or DataOutput stream.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class JobSerializer {
	public abstract Job read(DataInput input) throws IOException;

	public abstract void write(DataOutput output, Job job) throws IOException;
}
