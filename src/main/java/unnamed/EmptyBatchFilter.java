/*
 * Forwards calls to target, but holds back the latest int row call until some object call
 * (visitObject, visitObjectPair or visitObjectEnd) arrives. That call flushes the held row first,
 * then is forwarded. A row that no object call follows is dropped by finish or visitGrid. finish
 * reaches target only when such a flush happened since the last reset, so row batches with no
 * content produce nothing downstream.
 */
package unnamed;

public final class EmptyBatchFilter extends NoOpVisitor {
   public final Visitor target;
   private int[] pendingInts;
   /**
    * 0 means nothing held, 2 a held visitIntRow, 4 a held visitIntRowEnd, and 1 that a held row
    * has been flushed since the last finish or visitGrid.
    */
   private int pendingKind;
   private boolean enabled;

   public EmptyBatchFilter(Visitor target) {
      this.target = target;
      this.enabled = true;
   }

   // Forwards a buffered row call to the target before the next object call
   private void flushPending() {
      // The mask 6 matches both held-row states (2 and 4) but not 0 or 1.
      if((this.pendingKind & 6) != 0) {
         if(this.pendingKind == 2) {
            this.target.visitIntRow(this.pendingInts);
         } else if(this.pendingKind == 4) {
            this.target.visitIntRowEnd(this.pendingInts);
         }

         this.pendingKind = 1;
      }

   }

   public final void visitIntRow(int[] row) {
      // A later row call replaces an earlier unflushed one, so only the most recent row of a run
      // is ever forwarded.
      this.pendingInts = row;
      this.pendingKind = 2;
   }

   public final void visitIntRowEnd(int[] row) {
      this.pendingInts = row;
      this.pendingKind = 4;
   }

   public final void finish() {
      // A held but unflushed row (state 2 or 4) is discarded here without calling target.
      if(this.pendingKind == 1) {
         this.target.finish();
      }

      this.pendingKind = 0;
   }

   public final void visitGrid(int[][] grid) {
      if(this.pendingKind == 1) {
         this.target.visitGrid(grid);
      } else if(this.enabled) {
         this.target.visitGridEnd(grid);
      }

      this.pendingKind = 0;
   }

   public final void visitGridEnd(int[][] grid) {
      if(this.enabled) {
         this.target.visitGridEnd(grid);
      }

   }

   public final void visitObject(Object value) {
      this.flushPending();
      this.target.visitObject(value);
   }

   public final void visitObjectPair(Object first, Object second) {
      this.flushPending();
      this.target.visitObjectPair(first, second);
   }

   public final void visitObjectEnd(Object value) {
      this.flushPending();
      this.target.visitObjectEnd(value);
   }
}
