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

    public DeflateState dstate;
    public InflateState istate;

    public long adler;// the uncompress/comparessdata checksum

    /**
     * Fresh deflate state with 15 bits; logEnabled passes -15 instead.
     */
    public final int initDeflate(boolean logEnabled) {
        return startDeflate(15, logEnabled);
    }

    private int startDeflate(int bits, boolean logEnabled) {
        dstate = new DeflateState();
        return dstate.init(this, logEnabled ? -bits : bits);
    }

    /**
     * Returns -2 when no deflate state is set up or it was already ended.
     */
    public final int deflate(int flush) {
        if (dstate == null) {
            return -2;
        }
        return DeflateState.deflate(this, flush);
    }

    public final int deflateEnd() {
        int ret;
        if (dstate == null) {
            return -2;
        }
        // The state is dropped after end, so a second call returns -2.
        ret = dstate.end(this);
        dstate = null;
        return ret;
    }

    /**
     * bits goes to the inflate state as is; the fixed 15 is negated when logEnabled is true.
     */
    public final int initInflate(int bits, boolean logEnabled) {
        return startInflate(bits, 15, logEnabled);
    }

    private int startInflate(int bits, int bits2, boolean logEnabled) {
        istate = new InflateState();
        return istate.init(this, bits, logEnabled ? -bits2 : bits2);
    }

    public final int inflate(int flush) {
        if (istate == null) {
            return -2;
        } else {
            return istate.inflate(this, flush);
        }
    }

    public final int inflateEnd() {
        if (istate == null) {
            return -2;
        } else {
            int result = istate.end();
            istate = null;
            return result;
        }
    }

    /**
     * Moves min(istate.outAvail, availOut) bytes to nextOut: with 10 pending and 4 free, 4 are
     * copied and 6 remain. Requires istate. Once drained, outPos returns to 0 so the buffer
     * refills from its start.
     */
    public final void flushPending() {
        int len = istate.outAvail;
        if (len > this.availOut) {
            len = this.availOut;
        }

        if (len != 0) {
            if (istate.outBuf.length <= istate.outPos || nextOut.length <= nextOutIndex || istate.outBuf.length < istate.outPos + len || nextOut.length < nextOutIndex + len) {
                (new StringBuffer()).append(istate.outBuf.length).append(", ").append(istate.outPos).append(", ").append(nextOut.length).append(", ").append(nextOutIndex).append(", ").append(len);
                (new StringBuffer()).append("avail_out=").append(this.availOut);
            }

            System.arraycopy(istate.outBuf, istate.outPos, nextOut, nextOutIndex, len);
            nextOutIndex += len;
            istate.outPos += len;
            totalOut += len;
            availOut -= len;
            istate.outAvail -= len;
            if (istate.outAvail == 0) {
                istate.outPos = 0;
            }

        }
    }

    /**
     * Copies up to len bytes of pending input from nextIn into buf and returns the count, or 0
     * when there is no input or len is 0. adler covers those same bytes only while istate.check is
     * 0.
     */
    public final int readOutput(byte[] buf, int off, int len) {
        int count = this.availIn;
        if (count > len) {
            count = len;
        }

        if (count == 0) {
            return 0;
        } else {
            this.availIn -= count;
            if (this.istate.check == 0) {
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
