package unnamed;

public final class BitStreamDecoder {

    /**
     * Has six slots, so count must not exceed 6.
     */
    public int[] coeffs = new int[6];

    /**
     * Unpacks {@code count} signed values of {@code bits + 1} bits each from {@code data},
     * starting at {@code offset}, into {@link #coeffs}; returns the offset after the last byte read.
     * With {@code bits <= 0} the values are cleared and nothing is read.
     */
    public final int decode(byte[] data, int offset, int bits, int count) {
        if (bits > 0) {
            // Values are bits + 1 bits wide; for example, bits 4 reads 5-bit values.
            bits++;
            // The first byte is read even when count is 0.
            int current = data[offset++] & 0xff;
            int bitsLeft = 8;
            int value = 0;
            int index = 0;
            while (index < count) {
                int needed = bits;
                while (true) {
                    int take = needed < bitsLeft ? needed : bitsLeft;
                    needed -= take;
                    bitsLeft -= take;
                    value = value << take | current >>> bitsLeft & (1 << take) - 1;
                    if (needed == 0) {
                        // sign-extend from the value's bit width, then scale
                        this.coeffs[index] = (value << -bits >> -bits << 8) / 20;
                        value = 0;
                        index++;
                        break;
                    }
                    if (bitsLeft == 0) {
                        current = data[offset++] & 0xff;
                        bitsLeft = 8;
                    }
                }
            }
        } else {
            for (int index = 0; index < count; index++) {
                this.coeffs[index] = 0;
            }
        }
        return offset;
    }
}
