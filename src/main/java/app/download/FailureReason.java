/*
 * Enum whose single constant, FAILURE_REASON, carries a fixed string key that getKey returns.
 */
package app.download;

public enum FailureReason {
    FAILURE_REASON("key.failure_reason");
    
    private final String key;

    private FailureReason(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
