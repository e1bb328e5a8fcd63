/*
 * Wraps int and string reads and writes on private SharedPreferences files selected by name. Each
 * call reopens the file through getPrefs, so this class keeps no state.
 */
package app.http;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {

    public static final PrefsAccessor helper = new PrefsAccessor();

    public final static class PrefsAccessor {

        private PrefsAccessor() {}

        private final SharedPreferences getPrefs(Context context, String fileName) {
            return context.getSharedPreferences(
                    fileName, Context.MODE_PRIVATE);
        }

        public final void putInt(Context context, String fileName, String key, int value) {
            SharedPreferences prefs = this.getPrefs(context, fileName);
            // apply updates memory at once and writes to disk in the background, so a failed write
            // is not reported.
            prefs.edit().putInt(key, value).apply();
        }

        public final int getInt(Context context, String fileName, String key) {
            SharedPreferences prefs = this.getPrefs(context, fileName);
            // A missing key reads as 0, which cannot be told apart from a stored 0.
            return prefs.getInt(key, 0);
        }

        public final void putString(
                Context context, String fileName, String key, String value) {
            SharedPreferences prefs = this.getPrefs(context, fileName);
            prefs.edit().putString(key, value).apply();
        }
    }
}
