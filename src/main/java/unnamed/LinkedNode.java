/*
 * Doubly linked list node that can replace itself in place or unlink itself. Both operations
 * require prev and next to be non-null, and isLinked checks that both neighbours point back at
 * this node.
 */
package unnamed;

public abstract class LinkedNode {
   public LinkedNode prev;
   public LinkedNode next;

   /**
    * This node keeps its own prev and next after the swap.
    */
   public void replaceWith(LinkedNode node) {
      node.prev = this.prev;
      node.next = this.next;
      this.prev.next = node;
      this.next.prev = node;
   }

   public void unlink() {
      // prev and next are not cleared, so isLinked afterwards returns false only because the
      // neighbours no longer point back.
      this.prev.next = this.next;
      this.next.prev = this.prev;
   }

   public boolean isLinked() {
      if (this.prev != null && this.next != null && this.prev.next == this && this.next.prev == this) {
         return true;
      } else {
         return false;
      }
   }
}
