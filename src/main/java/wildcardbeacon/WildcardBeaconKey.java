/*
 * Enumerates the string keys under which a detected beacon's identity, signal, location and timing
 * are put into a worker's input data.
 */
package wildcardbeacon;

/**
 * Input keys of WildcardBeaconWorker: the unlisted beacon that BeaconManager detected and where.
 */
public enum WildcardBeaconKey {
    UUID("key.uuid"),
    MAJOR("key.major"),
    MINOR("key.minor"),
    RSSI("key.rssi"),
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    ALTITUDE("key.altitude"),
    ADDRESS("key.address"),
    ACCURACY_HORIZONTAL("key.accuracy_horizontal"),
    ACCURACY_ALTITUDE("key.accuracy_altitude"),
    TIMELAG("key.timelag"),
    DETECTED_DISTANCE("key.detected_distance");

    private final String key;

    WildcardBeaconKey(String key) {
        this.key = key;
    }

    /**
     * Read and write the data with getKey(), not name(): the stored strings such as "key.uuid"
     * differ from the constant names.
     */
    public final String getKey() {
        return this.key;
    }
}
