/*
 * Row of a RowLayout with only object fields, one slot per layout.objectFields entry, each slot
 * starting as that field's createValue. Field codes index values directly. read and write use
 * MixedRow's framing without the byte part: class id, value count, then each value through its
 * field's readValue or writeValue.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ObjectRow extends FlexClassBase
{
    public Object[] values;

    public ObjectRow(RowLayout layout)
    {
        super(layout);
        int length = layout.objectFields.length;
        values = new Object[length];
        for(int i = 0; i < length; i++)
        {
            values[i] = layout.objectFields[i].createValue();
        }
    }

    public final int compareData(byte[] order, FlexClassBase other)
    {
        throw new RuntimeException("unimplemented");
    }

    public final int pushField(int index, int[] out, int pos)
    {
        throw new RuntimeException();
    }

    public final int pushField(int index, Object[] out, int pos)
    {
        out[pos++] = values[index];
        return pos;
    }

    public final void read(DataInput input) throws IOException
    {
        if(input.readInt() != layout.classId)
        {
            throw new IOException("FlexClass ID mismatch");
        }
        int count = input.readInt();
        // A class id other than layout.classId is rejected before any value is read, and a count
        // below the slot count leaves the later slots with their current values.
        if(count < 0 || count > values.length || count > layout.objectFields.length)
        {
            throw new IOException("FlexClass item count out of range");
        }
        for(int i = 0; i < count; i++)
        {
            values[i] = layout.objectFields[i].readValue(input);
        }
    }

    public final void write(DataOutput output) throws IOException
    {
        output.writeInt(layout.classId);
        int length = values.length;
        // The full slot count is written, so reading it back fills every slot.
        output.writeInt(length);
        for(int i = 0; i < length; i++)
        {
            layout.objectFields[i].writeValue(values[i], output);
        }
    }
}
