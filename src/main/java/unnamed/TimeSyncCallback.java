/*
 * Estimates the offset between local time and a server's clock from one HTTP request, and passes
 * it to the script interpreter. The send time is recorded when the queued send runs, and the reply
 * is also parsed in a task posted to the queue. Other events are ignored.
 */
package unnamed;

public final class TimeSyncCallback extends RequestListener
{
    public long lastTime;

    private final HttpClient       loader;
    private final TaskQueue      queue;
    private final ScriptInterpreter interp;

    public TimeSyncCallback(HttpClient loader, TaskQueue queue, ScriptInterpreter interp)
    {
        this.loader   = loader;
        this.queue    = queue;
        this.interp   = interp;

        this.lastTime = 0;
    }

    public final void closed(int id)
    {
    }

    public final void connected(final int id)
    {
        final TimeSyncCallback owner = this;
        Runnable send = new Runnable()
        {
            public final void run()
            {
                owner.lastTime = System.currentTimeMillis();
                loader.send(id);
            }
        };
        this.queue.post(send);
    }

    public final void received(int id, final byte[] bytes)
    {
        final TimeSyncCallback owner = this;
        Runnable parse = new Runnable()
        {
            public final void run()
            {
                String text = new String(bytes).trim();

                // The server time is taken as of the midpoint of the round trip. Sending at 1000
                // and receiving at 1200 gives 1100, so a reply of 1500 adjusts the clock by 400.
                owner.lastTime = (owner.lastTime + System.currentTimeMillis()) >> 1;

                try
                {
                    long delta = Long.parseLong(text) - owner.lastTime;
                    interp.adjustClock(delta);
                }
                catch (NumberFormatException e)
                {
                    // drop on malformed server time
                    return;
                }
            }
        };
        this.queue.post(parse);
        this.loader.close(id);
    }

    public final void progress(int percent)
    {
    }

    public final void failed(int id)
    {
    }
}
