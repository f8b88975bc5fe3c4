/*
 * Keeps a circular doubly linked list in which the list object itself is the sentinel: its next is
 * the first node, its prev the last, and both point back to itself when the list is empty.
 * Insertions splice a node between two neighbours and raise size, while removals detach the node
 * through its own unlink and lower size. The LinkedNode operations that would treat the list as a
 * member node throw instead.
 */
package unnamed;

public class DoublyLinkedList extends LinkedNode {

    /**
     * Counts nodes added through this list minus those removed, and isEmpty reads this field
     * rather than the links.
     */
    public int size;

    public DoublyLinkedList() {
        reset();
    }

    // --- Make the list empty ---
    public final void reset() {
        // Pointing both links at the list makes it the only member of its ring, which first and
        // toString treat as empty; nodes that were linked before are not touched.
        this.prev = this;
        this.next = this;
        this.size = 0;
    }

    // --- Check if the list has no entries ---
    public final boolean isEmpty() {
        if (this.size == 0) {
            return true;
        }
        return false;
    }

    // --- Get the first node, or null if the list is empty ---
    public final LinkedNode first() {
        if (this.next != this) {
            return this.next;
        }
        return null;
    }

    // --- Append a node at the end ---
    public final void addLast(LinkedNode add) {
        // These four updates splice add between the old last node and the sentinel; on an empty
        // list both neighbours are the sentinel, so add becomes first and last.
        add.prev = this.prev;
        add.next = this;
        this.prev.next = add;
        this.prev = add;
        this.size += 1;
    }

    public final void addFirst(LinkedNode add) {
        // Mirror of addLast, splicing add between the sentinel and the old first node.
        add.prev = this;
        add.next = this.next;
        this.next.prev = add;
        this.next = add;
        this.size += 1;
    }

    // --- Insert add after node ---
    public final void insertAfter(LinkedNode add, LinkedNode node) {
        // node must already be in this list, since size is counted here; if node is the last one,
        // add becomes the new last.
        add.prev = node;
        add.next = node.next;
        node.next.prev = add;
        node.next = add;
        this.size += 1;
    }

    public final LinkedNode removeFirst() {
        if (this.next != this) {
            // The node is kept before unlinking so it can be returned.
            LinkedNode n = this.next;
            this.next.unlink();
            this.size -= 1;
            return n;
        }
        return null;
    }

    public final LinkedNode remove(LinkedNode node) {
        node.unlink();
        this.size -= 1;
        return node;
    }

    // --- List the entries in order ---
    public String toString() {
        StringBuffer result = new StringBuffer("[ ");
        LinkedNode e;
        if ((e = this.first()) == null) {
            result.append("<EMPTY> ]");
        } else {
            // The walk stops on reaching the sentinel again, so a list holding A and B prints "[ A
            // B ]".
            while (e != this) {
                result.append(e.toString());
                result.append(" ");
                e = e.next;
            }
            result.append("]");
        }
        return result.toString();
    }

    public final void replaceWith(LinkedNode node) {
        // The list is the ring's sentinel, so this and the next two node operations throw rather
        // than act on it.
        throw new RuntimeException("IsvDList.replaceWith()");
    }

    public final void unlink() {
        throw new RuntimeException("IsvDList.removeSelf()");
    }

    public final boolean isLinked() {
        throw new RuntimeException("IsvDList.isLinked()");
    }
}
