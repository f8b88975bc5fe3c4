/*
 * Callback interface extending ActionSink with events keyed by LongPair (entry, entry pair,
 * update, key, remove, lookup, skip) and with grid, count, value and flush events.
 * EntryCodec.applyTo delivers its decoded pair through visitEntry.
 */
package unnamed;

public interface Visitor extends ActionSink {
	void flush();

	void visitKey(LongPair key);

	void visitEntry(LongPair key, Object value);

	void visitEntryPair(LongPair key, Object first, Object second);

	void visitMatrix(int[][] grid);

	void visitRemove(LongPair key);

	void visitUpdate(LongPair key, Object value);

	void visitCount(int count);

	void visitTable(int[][] grid);

	void visitValue(Object value);

	void visitLookup(LongPair key);

	void visitSkip(LongPair key);
}
