package unnamed;

import com.jcraft.jzlib.Deflater;

/**
 * The compressing state behind ZStream.initDeflate/deflate/deflateEnd. The work is done by JZlib's
 * Deflater, whose status codes are returned as is.
 */
public final class DeflateState {
    /**
     * Pending-output fields read by ZStream.flushPending/readInput. The library keeps its own
     * pending output, so these stay empty.
     */
    public byte[] outBuf = new byte[0];
    public int outPos;
    public int outAvail;
    public int check;

    private final Deflater lib = new Deflater();

    public DeflateState() {
    }

    /**
     * level -1 is the default level; bits is the window bits, negative for a raw stream.
     */
    public final int init(ZStream z, int level, int bits) {
        return this.lib.init(level, bits);
    }

    /**
     * flush 0 compresses what fits, 4 (Z_FINISH) ends the stream.
     */
    public final int deflate(ZStream z, int flush) {
        InflateState.give(z, this.lib);
        return InflateState.take(z, this.lib, this.lib.deflate(flush));
    }

    public final int end() {
        return this.lib.end();
    }
}
