/*
 * Maps the two API key states to the ints stored for them; getValue returns that int.
 */
package enums;

/**
 * Whether the server accepted the API key; stored as UserStatus.apikey_authorized, where 1 means
 * authorized.
 */
public enum AuthorizationState {
    AUTHORIZED(1),
    NOT_AUTHORIZED(0);

    private final int value;

    AuthorizationState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
