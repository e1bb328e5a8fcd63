/*
 * Maps target membership to 1 or 0; scan errors are logged as NOT_TARGET_BEACON.
 */
package enums;

/**
 * Whether a logged beacon is one of the registered target beacons; stored as BeaconLog.log_kind.
 */
public enum BeaconTargetType {
    TARGET_BEACON(1),
    NOT_TARGET_BEACON(0);

    private final int value;

    BeaconTargetType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
