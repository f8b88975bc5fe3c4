package unnamed;

import java.util.Hashtable;

/**
 * An open multiplexed stream as its reader sees it.
 */
public interface MuxSession {
    int remaining();

    void skip(int count);

    Hashtable getErrors();
}
