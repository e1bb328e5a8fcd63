/*
 * Backs a Kotlin delegated String property with one shared-preferences key. Reads return the
 * stored string or the default, and writes go through an editor with apply.
 */
package delegate;

import android.content.SharedPreferences;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * A String property kept in shared preferences under one key.
 */
public final class StringPreference implements ReadWriteProperty<Object, String> {
    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getValue(Object thisRef, KProperty<?> property) {
        // Returns defaultValue while the key is absent. defaultValue may itself be null.
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, String value) {
        // putString with null removes the key, so after setting null, getValue returns
        // defaultValue again rather than null.
        preferences.edit().putString(key, value).apply();
    }
}
