/*
 * Seeds Random from the clock XOR the thread's hash code; nextShort uses next(15), so it yields 0
 * to 32767 and never a negative short.
 */
package unnamed;

import java.util.Random;

public final class RandomSource extends Random {

    public RandomSource() {
        this.setSeed(System.currentTimeMillis() ^ Thread.currentThread().hashCode());
    }

    public final short nextShort() {
        return (short) this.next(15);
    }
}
