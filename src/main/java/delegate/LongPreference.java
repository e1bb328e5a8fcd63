/*
 * Backs a Kotlin delegated Long property with one shared-preferences key. Reads return the stored
 * value or the default, and writes go through an editor with apply.
 */
package delegate;

import android.content.SharedPreferences;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * A long property kept in shared preferences under one key.
 */
public final class LongPreference implements ReadWriteProperty<Object, Long> {
    private final SharedPreferences preferences;
    private final String key;
    private final long defaultValue;

    public LongPreference(SharedPreferences preferences, String key, long defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Long getValue(Object thisRef, KProperty<?> property) {
        // Returns defaultValue while the key is absent. A value stored under this key with another
        // type makes getLong throw ClassCastException.
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, Long value) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getValue already sees the value. A null value fails on unboxing.
        preferences.edit().putLong(key, value).apply();
    }
}
