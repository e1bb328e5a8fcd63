/*
 * Each constant carries the string used as a work input key. Writing and reading through getKey
 * keeps both sides on the same string.
 */
package conditional;

/**
 * Input keys of ConditionalContentWorker: the location that BeaconManager enqueues it with and
 * the seconds since that location was taken.
 */
public enum ConditionalContentKey {
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    TIMELAG("key.timelag");

    private final String key;

    ConditionalContentKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
