package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ObjectFlex extends FlexClassBase
{
    public Object[] values;

    public ObjectFlex(Snapshot snapshot)
    {
        super(snapshot);
        int length = snapshot.items.length;
        values = new Object[length];
        for(int i = 0; i < length; i++)
        {
            values[i] = snapshot.items[i].createValue();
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
        int id;
        if((id = input.readInt()) != layout.flags)
        {
            throw new IOException("FlexClass ID mismatch");
        }
        int count = input.readInt();
        if(count < 0 || count > values.length || count > layout.items.length)
        {
            throw new IOException("FlexClass item count out of range");
        }
        for(int i = 0; i < count; i++)
        {
            values[i] = layout.items[i].readValue(input);
        }
    }

    public final void write(DataOutput output) throws IOException
    {
        output.writeInt(layout.flags);
        int length = values.length;
        output.writeInt(length);
        for(int i = 0; i < length; i++)
        {
            layout.items[i].writeValue(values[i], output);
        }
    }
}
