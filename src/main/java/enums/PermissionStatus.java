/*
 * Maps the three permission levels to their ints, read through getKey rather than getValue as in
 * the other enums.
 */
package enums;

/**
 * Location permission state, sent to the server as its key: 2 always, 1 while the app is in use,
 * 0 none (the same codes as the app's location permission status).
 */
public enum PermissionStatus {
    ALWAYS(2),
    USING_APP(1),
    NOT(0);

    private final int key;

    PermissionStatus(int key) {
        this.key = key;
    }

    public final int getKey() {
        return this.key;
    }
}
