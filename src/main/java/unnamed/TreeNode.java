/*
 * Holds one tree entry: a value, prev and next links, and a packed int. The low 29 bits of that
 * int are a count, and the top three bits are a mark (bit 31) and left- and right-pending flags
 * (bits 30 and 29). The count setters mask with 0x1fffffff so they leave the flag bits alone. Each
 * flag setter touches a single bit, so it leaves the count alone.
 */
package unnamed;

public final class TreeNode {

    public Object value;
    public TreeNode prev;
    public TreeNode next;
    // Top three bits are flags, the lower 29 bits hold the count
    public int flags;

    public TreeNode(Object value) {
        this.value = value;
        prev = null;
        next = null;
        flags = 1;
    }

    /**
     * The copy keeps the links and the count but always sets both pending bits (0x60000000). The
     * mark bit is carried over unchanged.
     */
    public TreeNode(TreeNode node) {
        this.value = node.value;
        this.prev = node.prev;
        this.next = node.next;
        this.flags = node.flags;
        flags |= 0x60000000;
    }

    public final void setCount(int i) {
        flags = (flags & 0xe0000000) | (i & 0x1fffffff);
    }

    public final int getCount() {
        return flags & 0x1fffffff;
    }

    /**
     * Adding 1 to the whole int can carry into bit 29, so the sum is masked back to 29 bits. A
     * count of 0x1fffffff therefore wraps to 0 and the flags stay as they were.
     */
    public final void increment() {
        flags = (flags & 0xe0000000) | ((flags + 1) & 0x1fffffff);
    }

    /**
     * In the same way, a count of 0 decrements to 0x1fffffff instead of borrowing from the flag
     * bits.
     */
    public final void decrement() {
        flags = (flags & 0xe0000000) | ((flags - 1) & 0x1fffffff);
    }

    public final void clearMark() {
        flags &= 0x7fffffff;
    }

    public final void setMark() {
        flags |= 0x80000000;
    }

    /**
     * Active means the mark bit 31 is clear. A new node starts active because its flags hold only
     * the count 1.
     */
    public final boolean isActive() {
        if ((flags & 0x80000000) == 0) {
            return true;
        }
        return false;
    }

    public final void setLeftPending(boolean flag) {
        if (flag) {
            flags |= 0x40000000;
        } else {
            flags &= 0xbfffffff;
        }
    }

    public final void setRightPending(boolean flag) {
        if (flag) {
            flags |= 0x20000000;
        } else {
            flags &= 0xdfffffff;
        }
    }

    public final void clearLeftPending() {
        flags &= 0xbfffffff;
    }

    public final void clearRightPending() {
        flags &= 0xdfffffff;
    }

    public final boolean isLeftPending() {
        if ((flags & 0x40000000) != 0) {
            return true;
        }
        return false;
    }

    public final boolean isRightPending() {
        if ((flags & 0x20000000) != 0) {
            return true;
        }
        return false;
    }

    public final void unlink() {
        next = null;
        prev = null;
    }

    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer("[ ")).append(Integer.toString(getCount()));
        buffer.append(" : ");
        buffer.append(value.toString());
        buffer.append(isActive() ? " R " : " B ");
        buffer.append(prev == null ? "null" : prev.value.toString());
        buffer.append(" : ");
        buffer.append(next == null ? "null" : next.value.toString());
        buffer.append(" : ");
        // The unsigned shift leaves the three flag bits as a number from 0 to 7. toBinaryString
        // drops leading zeros, so an unmarked copy-constructed node prints 11.
        buffer.append(Integer.toBinaryString(flags >>> 29));
        buffer.append(" ]");
        return buffer.toString();
    }
}
