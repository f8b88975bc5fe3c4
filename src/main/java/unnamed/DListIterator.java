/*
 * Keeps a cursor that lives inside a DoublyLinkedList as a node of its own, sitting between
 * elements. Moving the cursor unlinks it and splices it back on the far side of the nearest real
 * node, passing over any other cursors through findNextNode and findPrevNode. Reaching the list
 * object itself, which serves as the head, means the end has been reached. Several cursors can
 * share one list because element lookups step over DListIterator nodes.
 */
package unnamed;

import java.util.NoSuchElementException;

public class DListIterator extends LinkedNode {

    public final DoublyLinkedList list;

    /**
     * The cursor is spliced in directly before node, so the first next() returns node, or reports
     * the end when node is the list itself.
     */
    public DListIterator(LinkedNode node, DoublyLinkedList list) {
        super();
        this.list = list;
        this.next = node;
        this.prev = node.prev;
        node.prev.next = this;
        node.prev = this;
    }

    /**
     * Clearing both links after unlinking leaves a detached cursor with no references back into
     * the list.
     */
    public final void unlink() {
        super.unlink();
        this.next = null;
        this.prev = null;
    }

    public final boolean isAtEnd() {
        return findNextNode(this) == this.list;
    }

    public LinkedNode next() {
        LinkedNode node;
        // The cursor is re-inserted just after the returned node, so the following call moves on
        // to the element after it.
        if ((node = findNextNode(this)) != this.list) {
            this.unlink();
            this.prev = node;
            this.next = node.next;
            node.next.prev = this;
            node.next = this;
            return node;
        } else {
            throw new NoSuchElementException("IsvDListIsvIterator");
        }
    }

    public LinkedNode previous() {
        LinkedNode node;
        // This mirrors next(): the cursor ends up just before the returned node.
        if ((node = findPrevNode(this)) != this.list) {
            this.unlink();
            this.next = node;
            this.prev = node.prev;
            node.prev.next = this;
            node.prev = this;
            return node;
        } else {
            throw new NoSuchElementException("IsvDListIsvIterator");
        }
    }

    public static final LinkedNode findNextNode(LinkedNode node) {
        LinkedNode cur;
        for (cur = node; cur.next instanceof DListIterator; cur = cur.next) {
        }

        return cur.next;
    }

    public static final LinkedNode findPrevNode(LinkedNode node) {
        LinkedNode cur;
        for (cur = node; cur.prev instanceof DListIterator; cur = cur.prev) {
        }

        return cur.prev;
    }

    public String toString() {
        return "(I)";
    }

    /**
     * Always throws, so no node ever takes a cursor's place.
     */
    public final void replaceWith(LinkedNode newNode) {
        throw new RuntimeException("IsvDListIsvIterator.replaceWith()");
    }
}
