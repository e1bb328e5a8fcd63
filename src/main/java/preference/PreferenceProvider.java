/*
 * Opens the private preferences file named after the app package plus "_preferences", which is the
 * name Android's default preferences use. Both methods return that same file.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences: the app's default preferences file.
 */
public final class PreferenceProvider {
    private PreferenceProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getPreferences(context);
    }
}
