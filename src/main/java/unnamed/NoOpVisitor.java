/*
 * Visitor whose every method is empty, so all events are ignored. The shared INSTANCE can be
 * passed wherever a Visitor is required but no events matter, and because the class is not final,
 * a subclass can override only the callbacks it needs.
 */
package unnamed;

public class NoOpVisitor implements Visitor {
	/**
	 * Stateless, so one shared instance serves every caller.
	 */
	public static final NoOpVisitor INSTANCE = new NoOpVisitor();

	public void visitIntRow(int[] values) {
	}

	public void visitIntRowEnd(int[] values) {
	}

	public void finish() {
	}

	public void visitGrid(int[][] grid) {
	}

	public void visitGridEnd(int[][] grid) {
	}

	public void visitObject(Object value) {
	}

	public void visitObjectPair(Object first, Object second) {
	}

	public void visitObjectEnd(Object value) {
	}

	public void visitIndex(int i) {
	}

	public void flush() {
	}

	public void visitMatrix(int[][] grid) {
	}

	public void visitTable(int[][] grid) {
	}

	public void visitCount(int i) {
	}

	public void visitValue(Object value) {
	}

	public void visitEntry(LongPair key, Object value) {
	}

	public void visitEntryPair(LongPair key, Object first, Object second) {
	}

	public void visitUpdate(LongPair key, Object value) {
	}

	public void visitKey(LongPair key) {
	}

	public void visitRemove(LongPair key) {
	}

	public void visitLookup(LongPair key) {
	}

	public void visitSkip(LongPair key) {
	}
}
