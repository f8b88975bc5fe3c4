package unnamed;

/**
 * Network state for scripts (opcode 0x59 reads flags from interpreter local 5). Bit 0 is set while
 * at least one HttpClient connection is open.
 */
public class ConnectionCloseListener {

    public byte flags;

    private int open;

    /** Counts a connection as open and sets bit 0. */
    public synchronized void connectionOpened() {
        open++;
        flags |= 1;
    }

    /** Called after every ConnectionHandle.close(); bit 0 clears when no connection is left. */
    public synchronized void connectionClosed() {
        if (open > 0) {
            open--;
        }
        if (open == 0) {
            flags &= ~1;
        }
    }
}
