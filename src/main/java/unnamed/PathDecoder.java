package unnamed;

public final class PathDecoder extends TransformedPath {

    public BitStreamDecoder decoder = new BitStreamDecoder();

    // --- Input byte array for bit-stream decoding ---
    public byte[] buffer;

    // --- Start of the opcode stream ---
    public int startOffset;

    // --- Current read position in the opcode stream ---
    public int pos;

    // --- End point of the last segment, restored before curve segments ---
    public int lastX;
    public int lastY;

    // --- Set the opcode decoding source ---
    // Binds a buffer and start position, then resets to stream start.
    public final void load(byte[] buf, int off) {
        this.buffer = buf;
        this.startOffset = off;
        // Decoding begins at off, and bytes before it are never read.
        rewind();
    }

    // --- Reset stream position to start ---
    private void rewind() {
        this.pos = this.startOffset;
    }

    // --- Decode the next segment ---
    // The low 3 bits give the segment type (0/1: one point, 2: two points, 3: three points),
    // the high 5 bits are passed to the decoder. Returns the segment type.
    public final int nextOp() {
        byte b;
        // Masking after the signed shift keeps the top five bits whatever the sign. For example,
        // byte 0x93 gives 18, with type 3.
        int bits = (b = this.buffer[this.pos++]) >> 3 & 0x1F;
        int type;

        switch (type = b & 7) {
            case 0:
            case 1:
                // decode returns the position just past the coefficients it consumed.
                this.pos = this.decoder.decode(this.buffer, this.pos, bits, 2);
                pathState.transformPoint(this, this.decoder.coeffs[0], this.decoder.coeffs[1]);
                // This end point becomes the start of the next curve segment.
                this.lastX = this.x;
                this.lastY = this.y;
                break;

            case 2:
                this.pos = this.decoder.decode(this.buffer, this.pos, bits, 4);
                // Curves start from the end of the previous segment, so the saved point is
                // restored before the transform.
                this.x = this.lastX;
                this.y = this.lastY;
                pathState.transformPoints(this, this.decoder.coeffs[0], this.decoder.coeffs[1], this.decoder.coeffs[2], this.decoder.coeffs[3]);
                this.lastX = this.x2;
                this.lastY = this.y2;
                break;

            case 3:
                this.pos = this.decoder.decode(this.buffer, this.pos, bits, 6);
                this.x = this.lastX;
                this.y = this.lastY;
                pathState.transformPointsExt(this, this.decoder.coeffs[0], this.decoder.coeffs[1], this.decoder.coeffs[2], this.decoder.coeffs[3], this.decoder.coeffs[4], this.decoder.coeffs[5]);
                this.lastX = this.x3;
                this.lastY = this.y3;
                break;

            // Types 4 to 7 consume only the opcode byte and leave the saved end point unchanged.
            default:
                break;
        }
        return type;
    }
}
