/*
 * Holds one decoded server reply, made of a status string, a message string and a ResponseData
 * payload, and builds it from a JSON object. Parsing goes through the shared static parser. parse
 * reads status and message from the top level and about thirty settings from the nested data
 * object, then passes them to ResponseData by position. The constructor requires all three fields
 * to be non-null, so equals, hashCode and toString need no null checks. Any exception while
 * reading yields null rather than a partial object.
 */
package app.api;

import app.http.JsonFields;

import java.util.Objects;

import org.json.JSONObject;

public final class ResponseBody {

    /**
     * The only ResponseBodyParser instance, because its constructor is private; the parser keeps
     * no state between calls, so every caller shares this object.
     */
    public static final ResponseBodyParser parser = new ResponseBodyParser();

    private final String status;
    private final String message;
    private final ResponseData data;
    /**
     * Each null argument is rejected with a NullPointerException naming the field, which keeps the
     * non-null invariant that hashCode depends on.
     */
    public ResponseBody(String status, String message, ResponseData data) {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(message, "message");
        Objects.requireNonNull(data, "data");
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public final ResponseData getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResponseBody)) {
            return false;
        }
        ResponseBody responseBody = (ResponseBody) other;
        if (!Objects.equals(this.status, responseBody.status)) {
            return false;
        }
        if (!Objects.equals(this.message, responseBody.message)) {
            return false;
        }
        // Delegates to ResponseData.equals, which compares every one of its settings.
        if (!Objects.equals(this.data, responseBody.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes in the same order equals checks them: for hashes s, m and d
        // the result is 31*(31*s+m)+d, with int overflow wrapping silently.
        return (31 * (31 * this.status.hashCode() + this.message.hashCode()) + this.data.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(241);
        sb.append("ResponseBody(status=").append(this.status).append(", message=").append(this.message);
        return sb.append(", data=").append(this.data).append(')').toString();
    }

    public static final class ResponseBodyParser {
        private ResponseBodyParser() {
        }


        /**
         * Returns null both for null input and for any failure while reading, so callers must
         * null-check the result and cannot tell the two cases apart. Each JsonFields helper is
         * passed the zero value of the field's type (null, 0, 0L or 0.0) as its fourth argument.
         */
        public final ResponseBody parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                // org.json's getJSONObject throws when the data key is absent or not an object;
                // that lands in the catch and makes the whole parse return null before status or
                // message are read.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JsonFields.Companion companion = JsonFields.Companion;
                // status and message come from the top-level object; every read after them uses
                // the nested data object.
                String status = JsonFields.Companion.getString$default(companion, jsonObject, "status", null, 4, null);
                String message = JsonFields.Companion.getString$default(companion, jsonObject, "message", null, 4, null);
                // Read as a primitive long and boxed to Long by the ResponseData constructor, so a
                // body built here never carries a null device id.
                long userDeviceId = JsonFields.Companion.getLong$default(companion, jsonData, "userdevice_id", 0L, 4, null);
                int enableSecurityMode = JsonFields.Companion.getInt$default(companion, jsonData, "enable_security_mode", 0, 4, null);
                int enableDetectSharedBeacon = JsonFields.Companion.getInt$default(companion, jsonData, "enable_detect_shared_beacon", 0, 4, null);
                int scanInterval = JsonFields.Companion.getInt$default(companion, jsonData, "scan_interval", 0, 4, null);
                int scanDuration = JsonFields.Companion.getInt$default(companion, jsonData, "scan_duration", 0, 4, null);
                int agreementNotRequired = JsonFields.Companion.getInt$default(companion, jsonData, "agreement_not_required", 0, 4, null);
                double correctImm = JsonFields.Companion.getDouble$default(companion, jsonData, "correct_imm", 0.0, 4, null);
                double correctNear = JsonFields.Companion.getDouble$default(companion, jsonData, "correct_near", 0.0, 4, null);
                int locationLogInterval = JsonFields.Companion.getInt$default(companion, jsonData, "locationlog_interval", 0, 4, null);
                int disableBehaviorLog = JsonFields.Companion.getInt$default(companion, jsonData, "disable_behavior_log", 0, 4, null);
                int disableRealtimeSendLogs = JsonFields.Companion.getInt$default(companion, jsonData, "disable_realtime_sendlogs", 0, 4, null);
                long scanByDistanceInterval = JsonFields.Companion.getLong$default(companion, jsonData, "scan_by_distance_interval", 0L, 4, null);
                // The key get_status_interval feeds the statusInterval field.
                int statusInterval = JsonFields.Companion.getInt$default(companion, jsonData, "get_status_interval", 0, 4, null);
                int geoFenceInterval = JsonFields.Companion.getInt$default(companion, jsonData, "geofence_interval", 0, 4, null);
                int geoFenceDuration = JsonFields.Companion.getInt$default(companion, jsonData, "geofence_duration", 0, 4, null);
                int maxNumberOfLogs = JsonFields.Companion.getInt$default(companion, jsonData, "max_number_of_logs", 0, 4, null);
                int disableLocationOnExitLog = JsonFields.Companion.getInt$default(companion, jsonData, "disable_location_on_exitlog", 0, 4, null);
                int bleScanMode = JsonFields.Companion.getInt$default(companion, jsonData, "android_ble_scan_mode", 0, 4, null);
                int locationPriority = JsonFields.Companion.getInt$default(companion, jsonData, "android_location_priority", 0, 4, null);
                long locationIntervalMillis = JsonFields.Companion.getLong$default(companion, jsonData, "android_location_interval_millis", 0L, 4, null);
                long locationFastestIntervalMillis = JsonFields.Companion.getLong$default(companion, jsonData, "android_location_fastest_interval_millis", 0L, 4, null);
                long sendLogsInterval = JsonFields.Companion.getLong$default(companion, jsonData, "send_logs_interval", 0L, 4, null);
                long updateBeaconsInterval = JsonFields.Companion.getLong$default(companion, jsonData, "update_beacons_interval", 0L, 4, null);
                int disableUnlistedBeaconInquiries = JsonFields.Companion.getInt$default(companion, jsonData, "disable_unlisted_beacon_inquiries", 0, 4, null);
                long conditionalContentRequestInterval = JsonFields.Companion.getLong$default(companion, jsonData, "conditional_content_request_interval", 0L, 4, null);
                int conditionalContentLocationValidPeriod = JsonFields.Companion.getInt$default(companion, jsonData, "conditional_content_location_valid_period", 0, 4, null);
                // Read before enableDebugMode but passed after it, because the ResponseData
                // constructor takes arguments by position. When adding or moving a field, match
                // the constructor's parameter order, not this reading order; swapping two
                // neighbouring int or long slots compiles without error.
                double locationMinUpdateDistanceMeters = JsonFields.Companion.getDouble$default(companion, jsonData, "android_location_min_update_distance_meters", 0.0, 4, null);
                // The key debug_flag feeds enableDebugMode.
                int enableDebugMode = JsonFields.Companion.getInt$default(companion, jsonData, "debug_flag", 0, 4, null);
                // In the constructor call below, the literal zeros fill locationActivityType,
                // locationDistanceFilter, locationDesiredAccuracy, locationPauseLocation,
                // disableBgScanBeacon, wakeupMode and wakeupRegionRadius, since no key here
                // populates them.
                int recordUseragentFlg = JsonFields.Companion.getInt$default(companion, jsonData, "record_useragent_flg", 0, 4, null);
                // fields without a key in the response stay zero
                return new ResponseBody(status, message, new ResponseData(userDeviceId, enableSecurityMode, enableDetectSharedBeacon, scanInterval, scanDuration, agreementNotRequired, correctImm, correctNear, locationLogInterval, 0, 0, 0, 0, disableBehaviorLog, 0, disableRealtimeSendLogs, scanByDistanceInterval, statusInterval, geoFenceInterval, geoFenceDuration, 0, 0.0, maxNumberOfLogs, disableLocationOnExitLog, bleScanMode, locationPriority, locationIntervalMillis, locationFastestIntervalMillis, sendLogsInterval, updateBeaconsInterval, disableUnlistedBeaconInquiries, conditionalContentRequestInterval, conditionalContentLocationValidPeriod, enableDebugMode, locationMinUpdateDistanceMeters, recordUseragentFlg));
            } catch (Exception e) {
                // Catches every Exception, including the JSONException from a missing data object,
                // and prints it to standard error before returning null.
                e.printStackTrace();
                return null;
            }
        }

    }

}
