package unnamed;

/**
 * Marks an operation after which a drainer's callback cursor is moved (see WorkQueue).
 */
public interface SyncMarker {
}
