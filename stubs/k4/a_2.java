// Stand-in for Play services' AdvertisingIdClient (minified k4.a_2; the ads-identifier package is
// not served here): it reports no advertising ID, so the app sends the all-zero one.
package k4;

import android.content.Context;

public final class a_2 {
    /** getAdvertisingIdInfo(Context) */
    public static Info a(Context context) {
        return new Info();
    }

    public static final class Info {
        /** getId(): no ID */
        public String a() {
            return null;
        }
    }
}
