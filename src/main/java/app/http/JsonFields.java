package app.http;

import org.json.JSONObject;

/**
 * JSON, device and conversion helpers of the SDK. Every member is static. The files reach them
 * as JsonFields.x(...), JsonFields.Companion.x(...), JsonFields.companion.x(...) and
 * JsonFields.instance.x(...): Companion is a nested class that extends this one (so every static
 * member answers through it), and the fields Companion, companion and instance hold it.
 * The `$default` forms take (Companion, args..., int mask, Object marker): a set bit of the mask
 * means the argument at that position is left to its default.
 */
public class JsonFields {
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;
    public static final Companion instance = Companion;
    public static final Companion COMPANION = Companion;

    protected JsonFields() {
    }

    // Field readers, in the `$default` form (fields, json, key, default, mask, marker): mask bit 4
    // leaves the default to "", 0, 0.0 or false. A missing key or a JSON null gives the default.
    // getX$default, getXDefault, optX and getX are the spellings the parsers call for one reader.
    public static String getString(JsonFields fields, JSONObject json, String key, String defaultValue, int mask, Object marker) {
        String fallback = (mask & 4) != 0 ? "" : defaultValue;
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    public static String getString$default(JsonFields fields, JSONObject json, String key, String defaultValue, int mask, Object marker) {
        return getString(fields, json, key, defaultValue, mask, marker);
    }

    public static String getStringDefault(JsonFields fields, JSONObject json, String key, String defaultValue, int mask, Object marker) {
        return getString(fields, json, key, defaultValue, mask, marker);
    }

    public static String optString(JsonFields fields, JSONObject json, String key, String defaultValue, int mask, Object marker) {
        return getString(fields, json, key, defaultValue, mask, marker);
    }

    public static int getInt$default(JsonFields fields, JSONObject json, String key, int defaultValue, int mask, Object marker) {
        return json.optInt(key, (mask & 4) != 0 ? 0 : defaultValue);
    }

    public static int getIntDefault(JsonFields fields, JSONObject json, String key, int defaultValue, int mask, Object marker) {
        return getInt$default(fields, json, key, defaultValue, mask, marker);
    }

    public static int optInt(JsonFields fields, JSONObject json, String key, int defaultValue, int mask, Object marker) {
        return getInt$default(fields, json, key, defaultValue, mask, marker);
    }

    public static long getLong(JsonFields fields, JSONObject json, String key, long defaultValue, int mask, Object marker) {
        return json.optLong(key, (mask & 4) != 0 ? 0L : defaultValue);
    }

    public static long getLong$default(JsonFields fields, JSONObject json, String key, long defaultValue, int mask, Object marker) {
        return getLong(fields, json, key, defaultValue, mask, marker);
    }

    public static long getLongDefault(JsonFields fields, JSONObject json, String key, long defaultValue, int mask, Object marker) {
        return getLong(fields, json, key, defaultValue, mask, marker);
    }

    public static long optLong(JsonFields fields, JSONObject json, String key, long defaultValue, int mask, Object marker) {
        return getLong(fields, json, key, defaultValue, mask, marker);
    }

    public static double getDouble$default(JsonFields fields, JSONObject json, String key, double defaultValue, int mask, Object marker) {
        return json.optDouble(key, (mask & 4) != 0 ? 0.0 : defaultValue);
    }

    public static double optDouble(JsonFields fields, JSONObject json, String key, double defaultValue, int mask, Object marker) {
        return getDouble$default(fields, json, key, defaultValue, mask, marker);
    }

    public static boolean getBoolean$default(JsonFields fields, JSONObject json, String key, boolean defaultValue, int mask, Object marker) {
        return json.optBoolean(key, (mask & 4) == 0 && defaultValue);
    }

    /** Great-circle distance in metres between two coordinates given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        return distance(lat1, lon1, lat2, lon2);
    }

    /** A UUID in the text form parseUuid gives scanned beacons: 8-4-4-4-12 upper-case hex. */
    public static String normalizeUuid(String uuid) {
        String hex = uuid.replace("-", "").toUpperCase();
        if (hex.length() != 32) {
            return uuid.toUpperCase();
        }
        return hex.substring(0, 8) + '-' + hex.substring(8, 12) + '-' + hex.substring(12, 16) + '-' + hex.substring(16, 20) + '-' + hex.substring(20);
    }

    public static final class Companion extends JsonFields {
        private Companion() {
        }
    }
}
