/*
 * Two run states, each with the lowercase string that getKey returns for storing it.
 */
package status;

/**
 * The lock state that BeaconWorker and SendLogWorker keep in preferences while a run is going.
 */
public enum MonitoringStatus {
    RUNNING("running"),
    STOP("stop");

    private final String key;

    MonitoringStatus(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
