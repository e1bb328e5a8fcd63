/*
 * Enum constant that carries the string key returned by getKey.
 */
package app.push;

public enum ErrorKey {
    FAILURE_REASON("key.failure_reason");
    
    private final String key;

    ErrorKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
