/*
 * Computes an Adler-32 checksum over len bytes of b starting at off, continuing from a previous
 * checksum value. The low 16 bits of adler are the running byte sum s1 and the next 16 bits are
 * the weighted sum s2, and the result is packed the same way. For example, starting from 1 with
 * the single byte 97, s1 becomes 98 and s2 becomes 98, giving 98 << 16 | 98.
 */
package unnamed;

public final class Adler32Checksum {
   private Adler32Checksum() {
   }

   public static long update(long adler, byte[] b, int off, int len) {
      if (b == null) {
         // A null array ignores adler and returns 1, the Adler-32 starting value.
         return 1L;
      } else {
         long s1 = adler & 65535L;
         long s2 = adler >> 16 & 65535L;

         while (len > 0) {
            // 5552 is the standard Adler-32 block length, so both sums are reduced modulo 65521
            // once per block instead of once per byte.
            int k = len < 5552 ? len : 5552;
            len -= k;

            // Unrolled by 16; the do-while below handles the 0 to 15 bytes left in the block.
            while (k >= 16) {
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               s1 += b[off++] & 255;
               s2 += s1;
               k -= 16;
            }

            if (k != 0) {
               do {
                  s1 += b[off++] & 255;
                  s2 += s1;
               } while(--k != 0);
            }

            s1 %= 65521L;
            s2 %= 65521L;
         }

         // After the last block both sums are below 65521, so each fits in its 16-bit half.
         return s2 << 16 | s1;
      }
   }
}
