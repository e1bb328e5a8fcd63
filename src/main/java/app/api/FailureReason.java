/*
 * Enum of failure reasons whose only constant carries a string key returned by getKey.
 */
package app.api;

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
