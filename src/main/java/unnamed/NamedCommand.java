/*
 * Base for a named command that runs against a StateStore and has start, stop and reset hooks;
 * reset does nothing by default. Handlers passed to enqueue before group is set are queued, and
 * flush runs them once it is. After group is set, handlers run at once.
 */
package unnamed;

import java.util.Vector;

public abstract class NamedCommand extends NamedItem
{
    public Recorder first;
    public Recorder second;

    public Vector pending;  // lazy

    public NamedCommand(String name, Job parent, Recorder first, Recorder second)
    {
        super(name, parent);

        this.first  = first;
        this.second = second;
    }

    public abstract void execute(StateStore store);

    public abstract void onStart();

    public abstract void onStop();

    public void onReset()
    {}

    public final void enqueue(EntryHandler handler)
    {
        if (null == handler)
        {
            return;
        }

        if (null != group)
        {
            handler.handle(group, name, second);
            return;
        }

        if (null == pending)
        {
            pending = new Vector();
        }

        pending.addElement(handler);
    }

    public final void flush()
    {
        if ((null == group) || (null == this.pending))
        {
            return;
        }

        for (int i = 0; i < pending.size(); i++)
        {
            EntryHandler handler;
            handler = (EntryHandler)pending.elementAt(i);

            handler.handle(group, name, second);
        }

        // Dropping the list lets the next early enqueue start a new one, and handlers already run
        // are not run again.
        this.pending = null;
    }
}
