/*
 * Carries an update as an id and a state. send and read add both to an ItemSink, and applyTo pulls
 * them back in that order for visitUpdate. writeState emits type byte 12, id.first as a long and
 * then the state's own bytes.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class UpdateCodec implements Persistable,Codec
{
    public static final UpdateCodec INSTANCE = new UpdateCodec();
    public static void send(ItemSink sink, LongPair id, Object state)
    {
        sink.add(INSTANCE, id, state);
    }
    
    public final void read(DataInput input,ItemSink sink,RowLayout layout)
        throws IOException
    {
        // Only id.first is sent, so the second half of a decoded id is always -1.
        LongPair id  = new LongPair(input.readLong(),-1L);
        
        // The state is decoded by a fresh view of layout. It must consume exactly what the
        // Writable wrote in writeState.
        StreamReader reader = (StreamReader)layout.createView();
        
        reader.read(input);
        
        // The reader that decoded the state is itself stored as the state.
        sink.add(INSTANCE,id,reader);
    }
    
    public final void applyTo(Visitor visitor,ValueSupplier values)
    {
        LongPair id = (LongPair)values.next();
        
        Object state = values.next();
        
        visitor.visitUpdate(id,state);
    }
    
    public final void writeState(DataOutput output,ValueSupplier values)
        throws IOException
    {
        output.writeByte(12);
        
        LongPair id = (LongPair)values.next();
        
        output.writeLong(id.first);
        
        ((Writable)values.next()).write(output);
    }
}
