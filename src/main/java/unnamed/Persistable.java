/*
 * Declares applying state to a Visitor and writing state to a DataOutput, both using a
 * ValueSupplier.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public interface Persistable {

    public abstract void applyTo(Visitor visitor, ValueSupplier supplier);

    public abstract void writeState(DataOutput output, ValueSupplier supplier)
            throws IOException;
}
