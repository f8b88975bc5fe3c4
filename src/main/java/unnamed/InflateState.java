package unnamed;

import com.jcraft.jzlib.Inflater;

/**
 * The decompressing state behind ZStream.initInflate/inflate/inflateEnd. The work is done by
 * JZlib's Inflater; the stream fields are handed over before each call and back after it, and
 * the library's status code is returned as is.
 */
public final class InflateState {
    private final Inflater lib = new Inflater();

    public InflateState() {
    }

    /**
     * bits is the window bits, negative for a raw stream without zlib header and checksum.
     */
    public final int init(ZStream z, int bits) {
        return this.lib.init(bits);
    }

    public static int inflate(ZStream z, int flush) {
        InflateState s = z.istate;
        give(z, s.lib);
        return take(z, s.lib, s.lib.inflate(flush));
    }

    public final int end(ZStream z) {
        return this.lib.end();
    }

    // Copies the stream fields into the library's stream.
    static void give(ZStream z, com.jcraft.jzlib.ZStream lib) {
        lib.next_in = z.nextIn;
        lib.next_in_index = z.nextInIndex;
        lib.avail_in = z.availIn;
        lib.total_in = z.totalIn;
        lib.next_out = z.nextOut;
        lib.next_out_index = z.nextOutIndex;
        lib.avail_out = z.availOut;
        lib.total_out = z.totalOut;
    }

    // Copies the library's stream fields back and returns its status code.
    static int take(ZStream z, com.jcraft.jzlib.ZStream lib, int status) {
        z.nextIn = lib.next_in;
        z.nextInIndex = lib.next_in_index;
        z.availIn = lib.avail_in;
        z.totalIn = lib.total_in;
        z.nextOut = lib.next_out;
        z.nextOutIndex = lib.next_out_index;
        z.availOut = lib.avail_out;
        z.totalOut = lib.total_out;
        z.msg = lib.msg;
        z.adler = lib.getAdler();
        return status;
    }
}
