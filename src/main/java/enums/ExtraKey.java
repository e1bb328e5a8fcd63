/*
 * Pairs each notification extra with its fixed intent key string, which getKey returns for
 * putExtra or getExtra calls.
 */
package enums;

/**
 * Extras of the intent that a tapped SDK notification hands back to the app.
 */
public enum ExtraKey {
    BEACON_ID("key.bb.notification.beaconId"),
    CONTENT("key.bb.notification.content"),
    NOTIFICATION_CREATOR("key.bb.notification.creator");

    private final String key;

    ExtraKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
