package unnamed;

/**
 * Visitor that forwards replayed operations to the ObservableTable's
 * journal.
 *
 */
public final class TableListener extends NoOpVisitor {
	private final ObservableTable owner;

	/**
	 * Creates a listener bound to the given ObservableTable.
	 *
	 * @param owner the ObservableTable whose journal receives the recorded operations
	 */
	TableListener(ObservableTable owner) {
		this.owner = owner;
	}


	/**
	 * Records an insert of a single value.
	 *
	 * @param value the value being inserted
	 */
	public final void visitObject(Object value) {
		// Casts rely on replayed values being the ObjectNode records that insertValue, updateValue
		// and removeValue write. Callbacks not overridden fall back to NoOpVisitor.
		owner.journal.recordInsert((ObjectNode)value);
	}

	/**
	 * Records an update (old value to new value).
	 *
	 * @param old the previous value
	 * @param updated the replacement value
	 */
	public final void visitObjectPair(Object old, Object updated) {
		owner.journal.recordUpdate((ObjectNode)old,
			(ObjectNode)updated);
	}

	/**
	 * Records a removal.
	 *
	 * @param value the value being removed
	 */
	public final void visitObjectEnd(Object value) {
		owner.journal.recordRemove((ObjectNode)value);
	}
}
