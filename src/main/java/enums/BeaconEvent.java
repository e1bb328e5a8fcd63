/*
 * Maps beacon events to their stored ints; SCAN_ERROR, value 3, is what BleScanBroadcastReceiver
 * logs when a scan batch reports an error code.
 */
package enums;

/**
 * A beacon or geofence event. The value is stored as BeaconLog.event_kind and is the event code
 * that a content's content_popup_event names (1 enter, 2 exit); code is the same value.
 */
public enum BeaconEvent {
    ENTER(1),
    EXIT(2),
    SCAN_ERROR(3);

    private final int value;

    BeaconEvent(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public final int getCode() {
        return value;
    }
}
