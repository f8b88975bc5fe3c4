package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public final class RecordReader implements MuxReader, MuxCallback
{
    public final int limit;
    public RecordSource source;

    private RecordReader(RecordSource source, int limit)
    {
        this.source = source;
        this.limit = limit;
    }

    public final int read(MuxStream stream, DataInput input)
    {
        int count = 0;
        try
        {
            while(true) 
            {
                source.readRecord(input);
                ++count;
            }
        }
        catch (EOFException eof)
        {
            int excess;
            if((excess = limit - (stream.remaining() - count)) > 0)
                stream.skip(excess);
            return count;
        } catch (IOException ioe) {
            stream.getErrors().clear();
        }
        return count;
        
    }

    public final void onOpen(MuxStream stream)
    {
        source = null;
    }

    public static RecordReader create(int limit, Job job, Recorder recorder)
    {
        RecordSource source = recorder.createStreamReader(job.header, job.children);
        RecordReader reader;
        return reader = new RecordReader(source, limit);
    } 
}
