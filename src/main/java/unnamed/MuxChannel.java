/*
 * Base for channels that open MuxSession objects and track an int state. State values 0 to 3 name
 * UNOPENED, CLOSED, UNAUTH and AUTH. Subclasses implement reset, readiness, closing and open,
 * which takes a reader, a length source, a callback, data, a context and flags.
 */
package unnamed;

public abstract class MuxChannel {
    public static final RandomSource random = new RandomSource();
    public static final SingletonHolder MUX_SUFFIX = SingletonHolder.getInstance(".mux");
    /**
     * Starts at 0, which stateName reports as UNOPENED.
     */
    public int state = 0;

    public static final String stateName(int state) {
        switch (state) {
            case 0:
                return "UNOPENED";
            case 1:
                return "CLOSED";
            case 2:
                return "UNAUTH";
            case 3:
                return "AUTH";
            // Any value outside 0 to 3 maps to "INVALID!" instead of throwing.
            default:
                return "INVALID!";
        }
    }

    public final String getStateName() {
        return stateName(this.state);
    }

    public abstract void reset();

    public abstract boolean isReady();

    public abstract void close();

    public abstract MuxSession open(MuxReader reader, MuxLengthSource lengthSource, MuxCallback callback, byte[] data, Object context, int flags);
}
