/*
 * Provides a Sequencer that is a linked list and keeps no timing of its own. Its length is always
 * 0, setting length or duration throws an Error, and listeners are neither stored nor notified.
 * toString prints the list's contents.
 */
package unnamed;

public final class IntervalSet
    extends DoublyLinkedList implements Sequencer
{
    public final long getLength()
    {
        return 0;
    }

    public final void setLength(long length)
    {
        throw new Error("prevGapWasRemoved() should never be called");
    }

    public final void setDuration(long duration)
    {
        throw new Error("prevGapWasRemoved() should never be called");
    }

    public final void addListener(OperationLog listener)
    {}

    public final void removeListener(OperationLog listener)
    {}

    public final String toString()
    {
        LinkedNode node;
        StringBuffer buffer;
        buffer = new StringBuffer("[ ");

        // When first() returns null there are no nodes, and the output is "[ <EMPTY> ]".
        if ((node = first()) == null)
        {
            buffer.append("<EMPTY> ]");
        }
        else
        {
            int count;
            count = 0;

            // The walk ends on coming back to this list. A run of ObjectNodes prints as a count,
            // and other non-LongPair nodes print as "(I)". Example: "[ p(1,3) < 2 > (I) ]".
            while (node != this)
            {
                if (node instanceof LongPair)
                {
                    // A LongPair closes any pending run of ObjectNodes by printing that run's
                    // count before the pair itself.
                    if (count != 0)
                    {
                        buffer.append("< ");
                        buffer.append(count);
                        buffer.append(" > ");
                        count = 0;
                    }

                    buffer.append(node.toString());
                    buffer.append(" ");
                }
                else if (node instanceof ObjectNode)
                {
                    ++count;
                }
                else
                {
                    buffer.append("(I) ");
                }

                node = node.next;
            }

            // A run of ObjectNodes at the end has no LongPair after it to print its count, so the
            // count is printed here.
            if (count != 0)
            {
                buffer.append("< ");
                buffer.append(count);
                buffer.append(" > ");
            }

            buffer.append("]");
        }

        return buffer.toString();
    }
}
