/*
 * Holds one row of a RowLayout in two parts: fixed fields packed into the data byte array at
 * layout.offsets, and object fields in values, one slot per layout.objectFields entry. Field codes
 * below layout.descriptors.length address the bytes, and higher codes address values after
 * subtracting that count. compareData orders rows by a list of field codes, and read and write
 * move the row through one shared framing.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class MixedRow extends ByteRow
{
    public Object[] values;

    public MixedRow(RowLayout layout)
    {
        super(layout);
        int length = layout.objectFields.length;
        data = new byte[layout.rowSize];
        values = new Object[length];
        for(int i = 0; i < length; i++)
        {
            values[i] = layout.objectFields[i].createValue();
        }
    }

    // order holds pairs of (field code, direction); a direction of 1 reverses the result
    public final int compareData(byte[] order, FlexClassBase other)
    {
        // Each step takes two bytes, order[i++] as the field code and order[i] as its direction,
        // and ++i in the loop test skips the direction. With four byte fields, {2,0,5,1} compares
        // byte field 2 ascending, then object field 1 descending.
        int length = order.length;
        int byteFieldCount = layout.descriptors.length;
        int i = 0;
        do
        {
            int cmp;
            byte code;
            if((code = order[i++]) < byteFieldCount)
            {
                // other must be a ByteRow here; the low four bits of the field's descriptor go to
                // compareBytes along with its offset.
                cmp = ArrayUtils.compareBytes(data, ((ByteRow)other).data, layout.offsets[code], layout.descriptors[code] & 0xf);
            } else
            {
                int itemIndex = code - byteFieldCount;
                // other must be a MixedRow here, and the comparison is left to that object field's
                // compareValues.
                cmp = layout.objectFields[itemIndex].compareValues(values[itemIndex], ((MixedRow)other).values[itemIndex]);
            }
            if(cmp != 0)
            {
                if(order[i] == 1) 
                    return -cmp;
                else
                    return cmp;
            }
        } while(++i < length);
        // Rows equal on every listed field give 0. The do loop reads order[0] and order[1] before
        // any length check, so order must hold at least one pair.
        return 0;
    }

    public final int pushField(int index, int[] out, int pos)
    {
        return RowLayout.readValues(layout.descriptors[index], layout.offsets[index], data, out, pos);
    }

    public final int pushField(int index, Object[] out, int pos)
    {
        // index is a field code, so object fields start after the byte fields; returns pos plus
        // one.
        out[pos++] = values[index - layout.descriptors.length];
        return pos;
    }

    public final void read(DataInput input) throws IOException
    {
        if(input.readInt() != layout.classId)
        {
            throw new IOException("FlexClass ID mismatch");
        }
        // The byte array takes the stored length, not layout.rowSize.
        int size = input.readInt();
        if(size < 0)
        {
            throw new IOException("FlexClass data size out of range");
        }
        data = new byte[size];
        input.readFully(data, 0, size);
        int count = input.readInt();
        // Slots at or past count keep their current values.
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
        output.writeInt(data.length);
        output.write(data);
        int length = values.length;
        // The full slot count is written, so reading it back fills every slot.
        output.writeInt(length);
        for(int i = 0; i < length; i++)
        {
            layout.objectFields[i].writeValue(values[i], output);
        }
    }
}
