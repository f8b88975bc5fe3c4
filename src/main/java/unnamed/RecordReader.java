/*
 * Reads records from a StreamReader that create builds from a job, until the input ends, and
 * reports how many were read.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

public final class RecordReader implements MuxReader, MuxCallback
{
    public final int limit;
    public StreamReader source;

    private RecordReader(StreamReader source, int limit)
    {
        this.source = source;
        this.limit = limit;
    }

    /**
     * Reads until EOFException. If limit exceeds remaining minus count, the difference is skipped;
     * e.g. limit 10, remaining 8 and count 3 skip 5. Any other IOException clears the session's
     * errors and returns the count so far.
     */
    public final int read(MuxSession session, DataInput input)
    {
        int count = 0;
        try
        {
            while(true) 
            {
                source.read(input);
                ++count;
            }
        }
        catch (EOFException eof)
        {
            int excess;
            if((excess = limit - (session.remaining() - count)) > 0)
                session.skip(excess);
            return count;
        } catch (IOException ioe) {
            session.getErrors().clear();
        }
        return count;
        
    }

    public final void onOpen(MuxSession session)
    {
        // The source is dropped when the session opens.
        source = null;
    }

    public static RecordReader create(int limit, Job job, Recorder recorder)
    {
        StreamReader source = recorder.createStreamReader(job.header, job.children);
        return new RecordReader(source, limit);
    } 
}
