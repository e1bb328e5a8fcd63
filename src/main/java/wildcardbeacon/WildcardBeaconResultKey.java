/*
 * Names the output-data keys a worker writes, read through getKey; the stored strings differ from
 * the constant names.
 */
package wildcardbeacon;

/**
 * Output keys of WildcardBeaconWorker: the failure reason, or the beacon id the server gave.
 */
public enum WildcardBeaconResultKey {
    FAILURE_REASON("key.failure_reason"),
    SUCCESS_BEACON_ID("key.success_beacon_id");

    private final String key;

    WildcardBeaconResultKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
