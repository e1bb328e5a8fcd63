/*
 * Key names for worker input; getKey on TOKEN gives "key.token".
 */
package token;

/**
 * Input key of DeviceTokenWorker: the FCM token that BbManager registers.
 */
public enum PrefKeys {
    TOKEN("key.token");

    private final String key;

    PrefKeys(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
