/*
 * Collects the SDK's stateless helpers: masked-default readers that pull typed fields out of
 * server JSON, iBeacon payload decoding and rssi distance estimates, map distance, device and
 * notification queries, and date and time conversions. Parsers such as UserGroup call the readers
 * with JsonFields.Companion and a mask of 4, so a missing or null field yields an empty value
 * instead of an exception. Stored entities become the app-facing GroupInfo, UserGroupInfo and
 * ContentInfo objects. filterUserGroups and then filterContentGroups, in that order, trim those
 * objects to the contents actually sent. The log converters turn stored records into JSON arrays,
 * one object per row. No state is kept here apart from the single Companion instance.
 */
package app.http;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ContentSendSettingInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;
import app.database.UserStatusDao;
import entity.BeaconContentEntry;
import entity.BeaconGroup;
import entity.BeaconLogRecord;
import entity.ContentInfo;
import entity.ContentsLogRecord;
import entity.DetectedBeacon;
import entity.LocationLogRecord;
import entity.SendSetting;
import entity.UserAgentRecord;

/**
 * JSON, device and conversion helpers of the SDK. Every member is static. The files reach them
 * as JsonFields.x(...) and JsonFields.Companion.x(...): Companion is a nested class that extends
 * this one (so every static member answers through it), and the field Companion holds it.
 * The `$default` forms take (Companion, args..., int mask, Object marker): a set bit of the mask
 * means the argument at that position is left to its default.
 */
public class JsonFields {
    /**
     * Created when the class loads. Because Companion is a JsonFields, it fits the readers' first
     * parameter, which none of them reads.
     */
    public static final Companion Companion = new Companion();

    protected JsonFields() {
    }

    // Field readers, in the `$default` form (fields, json, key, default, mask, marker): mask bit 4
    // leaves the default to "", 0, 0.0 or false. A missing key or a JSON null gives the default.
    // getX$default, getXDefault, optX and getX are the spellings the parsers call for one reader.
    public static String getString(JsonFields fields, JSONObject json, String key, String defaultValue, int mask, Object marker) {
        // With mask bit 4 set, the caller's default is discarded and "" is used. For example,
        // UserGroup passes null with mask 4, so a missing name comes back as "" and not null.
        String fallback = (mask & 4) != 0 ? "" : defaultValue;
        // isNull is true both for an absent key and for an explicit JSON null, so both give the
        // fallback. Without this check, Android's optString would turn a JSON null into the text
        // "null". Any other value is converted to text, so the number 12 gives "12".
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
        // optInt also falls back when the value cannot be read as a number, and a numeric string
        // such as "7" reads as 7. The long and double readers below behave the same way.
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
        // Folds the mask into the default: with bit 4 set the fallback is false whatever
        // defaultValue says.
        return json.optBoolean(key, (mask & 4) == 0 && defaultValue);
    }

    /** The proximity UUID of an iBeacon manufacturer payload (bytes 2-17), as 8-4-4-4-12 upper-case hex. */
    public static String parseUuid(byte[] payload) {
        // The payload needs at least 18 bytes, or the loop throws ArrayIndexOutOfBoundsException;
        // bytes 0 and 1 are skipped.
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            // Masking gives an int from 0 to 255, so every byte prints as exactly two digits; byte
            // -1 gives FF, not a sign-extended value.
            hex.append(String.format("%02X", payload[i] & 0xff));
        }
        // Inserting from the highest index down means each insert leaves the earlier positions
        // unshifted, so 32 digits become 8-4-4-4-12 (36 characters).
        hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
        return hex.toString();
    }

    /** The major of an iBeacon manufacturer payload (bytes 18-19, big-endian). */
    public static int parseMajor(byte[] payload) {
        // Two unsigned bytes, high byte first: 0x01 then 0x02 gives 258, and the range is 0 to
        // 65535. parseMinor needs 22 bytes in the same way.
        return ((payload[18] & 0xff) << 8) | (payload[19] & 0xff);
    }

    /** The minor of an iBeacon manufacturer payload (bytes 20-21, big-endian). */
    public static int parseMinor(byte[] payload) {
        return ((payload[20] & 0xff) << 8) | (payload[21] & 0xff);
    }

    /** Estimated distance in metres from the received rssi and the beacon's measured power at 1 m; -1 when rssi is 0. */
    public static double calculateDistance(int rssi, int txPower) {
        // A zero from either side means there is no reading, and a zero txPower would divide by
        // zero. The -1 marks this case, and isInRange rejects it.
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        // With both values negative dBm, a ratio below 1 means the signal is stronger than at 1 m,
        // which selects the short-range curve.
        double ratio = rssi * 1.0 / txPower;
        // For example, -50 against -59 gives a ratio of 0.847 and about 0.19 m. -80 against -59
        // gives 1.356, and the formula on the next branch gives about 9.5 m. Equal values give
        // about 1.01 m.
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /** Whether a beacon's signal counts as received: a real reading within the iBeacon "far" range (50 m). */
    public static boolean isInRange(String uuid, int rssi, int txPower) {
        double distance = calculateDistance(rssi, txPower);
        // The lower bound drops the -1 of a missing reading.
        return distance >= 0 && distance <= 50.0;
    }

    /** Great-circle distance in metres between two coordinates given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine formula: a is the squared half-chord between the two points.
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // 6371000 is the mean Earth radius in metres. One degree of latitude at equal longitude
        // comes to about 111,195 m.
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Shares its name with the rssi estimate but takes four doubles, so calls resolve by argument
     * count. This one returns metres between coordinates.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        return distance(lat1, lon1, lat2, lon2);
    }

    /** A UUID in the text form parseUuid gives scanned beacons: 8-4-4-4-12 upper-case hex. */
    public static String normalizeUuid(String uuid) {
        String hex = uuid.replace("-", "").toUpperCase();
        // Any length other than 32 after stripping dashes comes back upper-cased but otherwise as
        // given, so "ab-c" becomes "AB-C".
        if (hex.length() != 32) {
            return uuid.toUpperCase();
        }
        // Thirty-two lower-case digits without dashes come out in parseUuid's form, so stored and
        // scanned UUIDs compare equal as plain strings.
        return hex.substring(0, 8) + '-' + hex.substring(8, 12) + '-' + hex.substring(12, 16) + '-' + hex.substring(16, 20) + '-' + hex.substring(20);
    }

    /** Battery level in percent, -1 when unknown. */
    public static float batteryLevel(Context context) {
        // A null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null when there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 of scale 50 gives 90.0. Missing extras or a non-positive scale
        // give -1 instead of a division by zero.
        return level < 0 || scale <= 0 ? -1f : level * 100f / scale;
    }

    public static long nowSeconds() {
        // Integer division truncates, so 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    /** Today in Japan as yyyy-MM-dd, the form of the server's holiday dates. */
    public static String todayDate() {
        // A new formatter is made on each call because SimpleDateFormat holds mutable state that
        // concurrent callers would otherwise share. Locale.US keeps the digits ASCII on any
        // device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The day is taken in that zone, not the device's, so near midnight it can differ from the
        // device's calendar day.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }

    /** The code of a Calendar.DAY_OF_WEEK in a content send setting's popup_day list (SUN ... SAT). */
    public static String dayCode(int calendarDow) {
        // Calendar.SUNDAY is 1 and SATURDAY is 7, hence the -1; Calendar.WEDNESDAY (4) gives
        // "WED". Values outside 1 to 7 throw ArrayIndexOutOfBoundsException.
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"}[calendarDow - 1];
    }

    /** "HH:mm" (or "HH:mm:ss") as minutes from midnight. */
    public static int timeToMinutes(String time) {
        String[] parts = time.split(":");
        // "09:30" gives 570, and "23:59:59" gives 1439 with the seconds ignored. Spaces around the
        // parts are trimmed. Text without a colon throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Whether the user lets the app post notifications on the channel. */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        // The app-wide switch comes first: while it is off, no channel setting matters.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Before Android O there are no channels, so the app-wide switch alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId);
        // A channel that has not been created (null) counts as disabled, as does one the user set
        // to IMPORTANCE_NONE.
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    // Device details that ApiKeyWorker and SendLogWorker send.
    /** The App Set ID that BbManager stores in the user status. */
    public static String getAdid(Context context) {
        // Nothing is cached here: each call goes through the DAO's shared instance to the stored
        // user status.
        return UserStatusDao.Companion.getInstance().getUserStatus().getAppsetId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The WebView's user agent, which BbManager records when the server asks for it. */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String getLanguage(Context context) {
        // Uses the first locale of the current configuration, the user's top choice. getCountry
        // reads the same entry, so language and country always come from one locale.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /** Who asks about a wildcard beacon: this SDK's platform. */
    public static String getFinder() {
        return "android";
    }

    // The group and user group of a stored BeaconGroup as handed to the app.
    public static GroupInfo toGroupInfo(BeaconGroup group) {
        // Only ids are carried over: contents become their content ids and user groups their ids,
        // in stored order.
        List<Long> contentIds = new ArrayList<>();
        for (ContentInfo content : group.getContents()) {
            contentIds.add(content.getContentId());
        }
        List<Long> userGroupIds = new ArrayList<>();
        for (BeaconContentEntry userGroup : group.getUserGroups()) {
            userGroupIds.add(userGroup.getId());
        }
        return new GroupInfo(group.getGroupId(), group.getName(), group.getGroupType(), group.getExtraInfo(), contentIds, userGroupIds);
    }

    public static UserGroupInfo toUserGroupInfo(BeaconContentEntry userGroup) {
        List<Long> contentIds = new ArrayList<>();
        for (ContentInfo content : userGroup.getContents()) {
            contentIds.add(content.getContentId());
        }
        return new UserGroupInfo(userGroup.getId(), userGroup.getName(), userGroup.getExtraInfo(), userGroup.getGroupId(), contentIds);
    }

    /** The group ids of a detected beacon, as its beacon log records them. */
    public static String getOsInfo(DetectedBeacon beacon) {
        return beacon.getGroupIds();
    }

    /** A stored content as handed to the app and the notification, under its group and user group. */
    public static app.content.ContentInfo toContentInfo(ContentInfo record, long groupId, long userGroupId) {
        List<ContentSendSettingInfo> settings = new ArrayList<>();
        // Each send setting is copied field by field into the app-facing type, keeping its order.
        for (SendSetting setting : record.getSettings()) {
            settings.add(new ContentSendSettingInfo(setting.getPopupDay(), setting.getPopupStartTime(), setting.getPopupEndTime(), setting.getNopopHoliday(), setting.getNopopDate()));
        }
        // A null popup interval becomes 0 and null publish bounds become "", so the app-side
        // object never receives those nulls. The group and user group ids passed in are attached
        // unchanged.
        return new app.content.ContentInfo(record.getId(), record.getUrl(), record.getRichUrl(), record.getImgUrl(), record.getTitle(), record.getMsg(), record.getThumbnailRect(),
                record.getPopupInterval() == null ? 0 : record.getPopupInterval(), record.getPopupEvent(), record.getBatteryThreshold(),
                record.getPubFrom() == null ? "" : record.getPubFrom(), record.getPubTo() == null ? "" : record.getPubTo(), settings, groupId, userGroupId);
    }

    /**
     * Keeps those of ids that some sent content has, in the order of contents and without repeats.
     * For example, ids [3,5] against content ids [5,7,5,3] give [5,3].
     */
    private static List<Long> sentIds(List<Long> ids, List<app.content.ContentInfo> contents) {
        List<Long> sent = new ArrayList<>();
        for (app.content.ContentInfo content : contents) {
            if (ids.contains(content.getId()) && !sent.contains(content.getId())) {
                sent.add(content.getId());
            }
        }
        return sent;
    }

    /** The user groups that hold any of the contents sent, each with only those contents. */
    public static List<UserGroupInfo> filterUserGroups(List<UserGroupInfo> userGroups, List<app.content.ContentInfo> contents) {
        List<UserGroupInfo> selected = new ArrayList<>();
        for (UserGroupInfo userGroup : userGroups) {
            // Overwrites each passed-in user group's ids in place, including the ones dropped, so
            // callers see the trimmed lists afterwards.
            userGroup.setContentIds(sentIds(userGroup.getContentIds(), contents));
            if (!userGroup.getContentIds().isEmpty()) {
                selected.add(userGroup);
            }
        }
        return selected;
    }

    /** The groups that hold any of the contents sent or of the user groups selected, each with only those. */
    public static List<GroupInfo> filterContentGroups(List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<app.content.ContentInfo> contents) {
        List<GroupInfo> selected = new ArrayList<>();
        for (GroupInfo group : groups) {
            // Trims each group's content ids in place, like the user groups above.
            group.setContentIds(sentIds(group.getContentIds(), contents));
            List<Long> userGroupIds = new ArrayList<>();
            // Pass the list that filterUserGroups returned: only user groups kept there survive in
            // a group's userGroupIds, in that list's order.
            for (UserGroupInfo userGroup : userGroups) {
                if (group.getUserGroupIds().contains(userGroup.getId())) {
                    userGroupIds.add(userGroup.getId());
                }
            }
            group.setUserGroupIds(userGroupIds);
            // A group stays if it sent a content directly or holds one of the surviving user
            // groups.
            if (!group.getContentIds().isEmpty() || !userGroupIds.isEmpty()) {
                selected.add(group);
            }
        }
        return selected;
    }

    // The stored logs as SendLogWorker sends them, one object per record, keyed by column name.
    public static JSONArray userAgentsToJson(List<UserAgentRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (UserAgentRecord r : records) {
            // put throws JSONException on a NaN or infinite number, which abandons the whole
            // array. The other converters share this behaviour.
            array.put(new JSONObject().put("user_agent", r.getUserAgent()));
        }
        return array;
    }

    public static JSONArray contentsToJson(List<ContentsLogRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (ContentsLogRecord r : records) {
            // Android's JSONObject.put removes the key when the value is null, so a null column is
            // left out of the object rather than written as JSON null.
            array.put(new JSONObject().put("log_category", r.getLogCategory()).put("contents_id", r.getContentsId())
                    .put("beacon_id", r.getBeaconId()).put("group_id", r.getGroupId()).put("usergroup_id", r.getUsergroupId())
                    .put("detected_time", r.getDetectedTime()).put("timezone", r.getTimezone()).put("latitude", r.getLatitude())
                    .put("longitude", r.getLongitude()).put("altitude", r.getAltitude()).put("accuracy_horizontal", r.getAccuracyHorizontal())
                    .put("accuracy_vertical", r.getAccuracyVertical()).put("timelag", r.getTimelag()).put("battery_level", r.getBatteryLevel()));
        }
        return array;
    }

    public static JSONArray beaconsToJson(List<BeaconLogRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (BeaconLogRecord r : records) {
            array.put(new JSONObject().put("log_kind", r.getLogKind()).put("event_kind", r.getEventKind()).put("date_time", r.getDateTime())
                    .put("beacon_id", r.getBeaconId()).put("noticed", r.getNoticed()).put("latitude", r.getLatitude())
                    .put("longitude", r.getLongitude()).put("accuracy_horizontal", r.getAccuracyHorizontal())
                    .put("accuracy_vertical", r.getAccuracyVertical()).put("timelag", r.getTimelag()).put("uuid", r.getUuid())
                    .put("major", r.getMajor()).put("minor", r.getMinor()).put("address", r.getAddress()).put("altitude", r.getAltitude())
                    .put("timezone", r.getTimezone()).put("rssi", r.getRssi()).put("group_ids", r.getGroupIds()).put("debug", r.getDebug())
                    .put("wildcard_beacon_id", r.getWildcardBeaconId()).put("detected_distance", r.getDetectedDistance()));
        }
        return array;
    }

    public static JSONArray locationsToJson(List<LocationLogRecord> records) throws JSONException {
        JSONArray array = new JSONArray();
        for (LocationLogRecord r : records) {
            // Location accuracy goes out under the column spellings acch and acca, not the
            // accuracy_horizontal and accuracy_vertical keys of the other logs.
            array.put(new JSONObject().put("event_kind", r.getEventKind()).put("latitude", r.getLatitude()).put("longitude", r.getLongitude())
                    .put("altitude", r.getAltitude()).put("acch", r.getAcch()).put("acca", r.getAcca()).put("location_date", r.getLocationDate())
                    .put("local_time", r.getLocalTime()).put("timezone", r.getTimezone()).put("debug", r.getDebug()));
        }
        return array;
    }

    /**
     * Exists so that the static members can be reached through an instance; its private
     * constructor keeps code outside JsonFields from making another.
     */
    public static final class Companion extends JsonFields {
        private Companion() {
        }
    }
}
