package unnamed;

public final class ZStream {

    public byte[] nextIn;   // next input byte
    public int nextInIndex;
    public int availIn; // number of bytes available at next_in
    public long totalIn; // total nb of input bytes read so far

    public byte[] nextOut; // next output byte should be put there
    public int nextOutIndex;
    public int availOut; // remaining free space at next_out
    public long totalOut; // total nb of bytes output so far

    public String msg;

    public InflateState istate;
    public DeflateState dstate;

    public long adler;// the uncompress/comparessdata checksum

    /**
     * Fresh inflate state with 15 bits; nowrap passes -15 instead.
     */
    public final int initInflate(boolean nowrap) {
        return startInflate(15, nowrap);
    }

    private int startInflate(int bits, boolean nowrap) {
        istate = new InflateState();
        return istate.init(this, nowrap ? -bits : bits);
    }

    /**
     * Returns -2 when no inflate state is set up or it was already ended.
     */
    public final int inflate(int flush) {
        if (istate == null) {
            return -2;
        }
        return InflateState.inflate(this, flush);
    }

    public final int inflateEnd() {
        int ret;
        if (istate == null) {
            return -2;
        }
        // The state is dropped after end, so a second call returns -2.
        ret = istate.end(this);
        istate = null;
        return ret;
    }

    /**
     * level goes to the deflate state as is; the fixed 15 bits are negated when nowrap is true.
     */
    public final int initDeflate(int level, boolean nowrap) {
        return startDeflate(level, 15, nowrap);
    }

    private int startDeflate(int level, int bits, boolean nowrap) {
        dstate = new DeflateState();
        return dstate.init(this, level, nowrap ? -bits : bits);
    }

    public final int deflate(int flush) {
        if (dstate == null) {
            return -2;
        } else {
            return dstate.deflate(this, flush);
        }
    }

    public final int deflateEnd() {
        if (dstate == null) {
            return -2;
        } else {
            int result = dstate.end();
            dstate = null;
            return result;
        }
    }

    /**
     * Moves min(dstate.outAvail, availOut) bytes to nextOut: with 10 pending and 4 free, 4 are
     * copied and 6 remain. Requires dstate. Once drained, outPos returns to 0 so the buffer
     * refills from its start.
     */
    public final void flushPending() {
        int len = dstate.outAvail;
        if (len > this.availOut) {
            len = this.availOut;
        }

        if (len != 0) {
            System.arraycopy(dstate.outBuf, dstate.outPos, nextOut, nextOutIndex, len);
            nextOutIndex += len;
            dstate.outPos += len;
            totalOut += len;
            availOut -= len;
            dstate.outAvail -= len;
            if (dstate.outAvail == 0) {
                dstate.outPos = 0;
            }

        }
    }

    /**
     * Copies up to len bytes of pending input from nextIn into buf and returns the count, or 0
     * when there is no input or len is 0. adler covers those same bytes only while dstate.check is
     * 0.
     */
    public final int readInput(byte[] buf, int off, int len) {
        int count = this.availIn;
        if (count > len) {
            count = len;
        }

        if (count == 0) {
            return 0;
        } else {
            this.availIn -= count;
            if (this.dstate.check == 0) {
                this.adler = Adler32Checksum.update(this.adler, this.nextIn, this.nextInIndex, count);
            }

            System.arraycopy(this.nextIn, this.nextInIndex, buf, off, count);
            this.nextInIndex += count;
            this.totalIn += count;
            return count;
        }
    }

    /**
     * Drops only the buffer references and msg; counters and states remain.
     */
    public final void clearBuffers() {
        this.nextIn = null;
        this.nextOut = null;
        this.msg = null;
    }
}
