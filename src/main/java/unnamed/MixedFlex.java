package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class MixedFlex extends FlexClass
{
    public Object[] values;

    public MixedFlex(Snapshot snapshot)
    {
        super(snapshot);
        int length = snapshot.items.length;
        data = new byte[snapshot.checksum];
        values = new Object[length];
        for(int i = 0; i < length; i++)
        {
            values[i] = snapshot.items[i].createValue();
        }
    }

    // order holds pairs of (field code, direction); a direction of 1 reverses the result
    public final int compareData(byte[] order, FlexClassBase other)
    {
        int length = order.length;
        int byteFieldCount = layout.data.length;
        int i = 0;
        do
        {
            int cmp;
            byte code;
            if((code = order[i++]) < byteFieldCount)
            {
                cmp = ArrayUtils.compareBytes(data, ((FlexClass)other).data, layout.mask[code], layout.data[code] & 0xf);
            } else
            {
                int itemIndex = code - byteFieldCount;
                cmp = layout.items[itemIndex].compareValues(values[itemIndex], ((MixedFlex)other).values[itemIndex]);
            }
            int result = cmp;
            if(cmp != 0)
            {
                if(order[i] == 1) 
                    return -result;
                else
                    return result;
            }
        } while(++i < length);
        return 0;
    }

    public final int pushField(int index, int[] out, int pos)
    {
        return Snapshot.readValues(layout.data[index], layout.mask[index], data, out, pos);
    }

    public final int pushField(int index, Object[] out, int pos)
    {
        out[pos++] = values[index - layout.data.length];
        return pos;
    }

    public final void read(DataInput input) throws IOException
    {
        int id;
        if((id = input.readInt()) != layout.flags)
        {
            throw new IOException("FlexClass ID mismatch");
        }
        int size = input.readInt();
        if(size < 0)
        {
            throw new IOException("FlexClass data size out of range");
        }
        data = new byte[size];
        input.readFully(data, 0, size);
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
        output.writeInt(data.length);
        output.write(data);
        int length = values.length;
        output.writeInt(length);
        for(int i = 0; i < length; i++)
        {
            layout.items[i].writeValue(values[i], output);
        }
    }
}
