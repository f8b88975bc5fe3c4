/*
 * Signals malformed stream data; the codecs throw it for negative lengths.
 */
package unnamed;

import java.io.IOException;

public final class ProtocolException
    extends IOException
{
    public ProtocolException()
    {
        super();
    }

    public ProtocolException(String message)
    {
        super(message);
    }
}
