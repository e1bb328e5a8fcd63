/*
 * A mutable holder for the agreement row. It is built either by the full constructor or by the
 * mask constructor, which fills chosen fields with defaults. Every field but id has a setter, so
 * the fields can be changed in place while the id stays as constructed.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The BbSettings row: API key, terms agreement time, user id, the app's two extra values and
 * whether the old data store has been migrated.
 */
public final class Agreement {
    /**
     * No setter, so the id is fixed once the object is constructed.
     */
    private int id;
    private String apiKey;
    private long agreementTimeStamp;
    private long userId;
    /**
     * Like apiKey and extra2, this defaults to an empty string, not null. The full constructor,
     * though, stores whatever it is given, null included.
     */
    private String extra1;
    private String extra2;
    private boolean realmDataMigrated;

    /**
     * Stores the arguments as given, with no checks.
     */
    public Agreement(int id, String apiKey, long agreementTimeStamp, long userId, String extra1, String extra2, boolean realmDataMigrated) {
        this.id = id;
        this.apiKey = apiKey;
        this.agreementTimeStamp = agreementTimeStamp;
        this.userId = userId;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.realmDataMigrated = realmDataMigrated;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public Agreement(int id, String apiKey, long agreementTimeStamp, long userId, String extra1, String extra2, boolean realmDataMigrated, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 (bits 1 and 2) resets apiKey to an empty string and agreementTimeStamp
        // to 0, and keeps id and the rest from the arguments. Mask 127 gives 0, empty, 0, 0,
        // empty, empty and false. marker is never read; only its type tells this constructor
        // apart.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? "" : apiKey, (mask & 4) != 0 ? 0L : agreementTimeStamp, (mask & 8) != 0 ? 0L : userId, (mask & 16) != 0 ? "" : extra1, (mask & 32) != 0 ? "" : extra2, (mask & 64) != 0 ? false : realmDataMigrated);
    }

    public final int getId() {
        return id;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final long getAgreementTimeStamp() {
        return agreementTimeStamp;
    }

    public final long getUserId() {
        return userId;
    }

    public final String getExtra1() {
        return extra1;
    }

    public final String getExtra2() {
        return extra2;
    }

    public final boolean isRealmDataMigrated() {
        return realmDataMigrated;
    }

    public final void setApiKey(String value) {
        this.apiKey = value;
    }

    public final void setAgreementTimeStamp(long value) {
        this.agreementTimeStamp = value;
    }

    public final void setUserId(long value) {
        this.userId = value;
    }

    public final void setExtra1(String value) {
        this.extra1 = value;
    }

    public final void setExtra2(String value) {
        this.extra2 = value;
    }

    /**
     * The only way to change the migration flag after construction. The mask default is false.
     */
    public final void setRealmDataMigrated(boolean value) {
        this.realmDataMigrated = value;
    }
}
