/*
 * Inflates compressed data read from another InputStream. Each read aims the ZStream's output at
 * the caller's buffer. It refills the shared 512-byte input buffer from source whenever that
 * buffer runs dry, and loops on inflate until some bytes come out or the data ends. After source
 * returns -1, eof stays set and source is not read again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class DecompressInputStream extends InputStream {

    public ZStream inflater;
    /**
     * Stays false, so reads run the data through inflate rather than deflate.
     */
    public boolean compress;
    public int bufSize = 512;
    public InputStream source;
    public byte[] buffer;
    public byte[] singleByte;
    public int flushMode = 0;
    private boolean eof = false;

    public DecompressInputStream(InputStream source) {
        this(source, false);
    }

    private DecompressInputStream(InputStream source, boolean nowrap) {
        this.inflater = new ZStream();
        this.buffer = new byte[this.bufSize];
        this.singleByte = new byte[1];
        this.source = source;
        this.inflater.initInflate(nowrap);
        this.compress = false;
        // Input starts out empty, so the first read fills the buffer from source.
        this.inflater.nextIn = this.buffer;
        this.inflater.nextInIndex = 0;
        this.inflater.availIn = 0;
    }

    public final int read() throws IOException {
        return this.read(this.singleByte, 0, 1) == -1 ? -1 : this.singleByte[0] & 0xff;
    }

    public final int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        this.inflater.nextOut = buf;
        this.inflater.nextOutIndex = off;
        this.inflater.availOut = len;
        while (true) {
            // The buffer is refilled only after inflate has used up the previous chunk; a short
            // read from source just gives a smaller availIn.
            if (this.inflater.availIn == 0 && !this.eof) {
                this.inflater.nextInIndex = 0;
                this.inflater.availIn = this.source.read(this.buffer, 0, this.bufSize);
                if (this.inflater.availIn == -1) {
                    this.inflater.availIn = 0;
                    this.eof = true;
                }
            }
            int err = this.compress ? this.inflater.deflate(this.flushMode) : this.inflater.inflate(this.flushMode);
            // Code -5 after eof means inflate cannot move forward without more input, and that is
            // reported as end of stream.
            if (this.eof && err == -5) {
                return -1;
            }
            if (err != 0 && err != 1) {
                throw new ProtocolException(
                        (this.compress ? "de" : "in") + "flating: " + this.inflater.msg
                );
            }
            // If nothing was written and either the source or inflate has ended, the caller gets
            // -1.
            if ((this.eof || err == 1) && this.inflater.availOut == len) {
                return -1;
            }
            // As soon as any byte has been produced it is returned, even when that is fewer than
            // len.
            if (this.inflater.availOut != len) {
                break;
            }
            if (err != 0) {
                break;
            }
        }
        // The bytes delivered are the requested length minus the output space left unused.
        len -= this.inflater.availOut;
        return len;
    }

    /**
     * At most 512 bytes are skipped per call, and the result is whatever read returns; n = 0 makes
     * an empty buffer, so read returns 0.
     */
    public final long skip(long n) throws IOException {
        byte[] buf = new byte[512];
        if (n < 512L) {
            buf = new byte[(int) n];
        }
        return this.read(buf);
    }

    public final void close() throws IOException {
        this.source.close();
    }
}
