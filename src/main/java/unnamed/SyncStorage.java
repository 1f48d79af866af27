package unnamed;

/**
 * Per-kind store used by SyncManager: results go in through add, and getPending and clearPending
 * are read and reset before each request.
 */
public interface SyncStorage {
    void clearPending();
    void add(Object o);
    Validatable getPending();
}
