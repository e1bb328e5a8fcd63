/*
 * Flattens a PushSettings object into ContentValues keyed by the UserStatus column names, with one
 * put per field. Nothing is computed or checked: each getter's value goes in as it is. The key
 * strings are the only link to the table, so a renamed or added column needs a matching change
 * here. Order does not matter, since ContentValues is keyed by name.
 */
package converter;

import android.content.ContentValues;

import entity.PushSettings;

/**
 * The UserStatus columns of the single status row, _id included.
 */
public final class UserStatusConverter {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * There is no null check: a null row throws NullPointerException at the first getter.
         */
        public final ContentValues toContentValues(PushSettings row) {
            ContentValues values = new ContentValues();
            // The row's own id is included, so a write with these values names that id instead of
            // leaving the database to assign one.
            values.put("_id", row.getId());
            values.put("last_lon", row.getLastLon());
            values.put("last_lat", row.getLastLat());
            values.put("last_alt", row.getLastAlt());
            values.put("last_accuracy", row.getLastAccuracy());
            values.put("location_time", row.getLocationTime());
            values.put("range_id", row.getRangeId());
            values.put("beacon_update_lon", row.getBeaconUpdateLon());
            values.put("beacon_update_lat", row.getBeaconUpdateLat());
            values.put("last_location_request_time", row.getLastLocationRequestTime());
            values.put("last_scan_start_time", row.getLastScanStartTime());
            values.put("last_check_exit_time", row.getLastCheckExitTime());
            values.put("last_check_user_status_time", row.getLastCheckUserStatusTime());
            values.put("last_beacon_list_update_time", row.getLastBeaconListUpdateTime());
            values.put("user_status", row.getUserStatus());
            values.put("apikey_authorized", row.getApikeyAuthorized());
            // The only mixed-case key. It is written exactly as the column was declared.
            values.put("last_verticalAccuracy", row.getLastVerticalAccuracy());
            values.put("last_send_logs_time", row.getLastSendLogsTime());
            values.put("location_distance_threshold", row.getLocationDistanceThreshold());
            values.put("mask_beacon_id", row.getMaskBeaconId());
            values.put("mask_rssi", row.getMaskRssi());
            values.put("location_digits", row.getLocationDigits());
            values.put("attribute_params", row.getAttributeParams());
            // Boolean values use ContentValues' Boolean overload, and SQLite stores them as 1 or
            // 0.
            values.put("updating_beaconlist", row.isUpdatingBeaconList());
            values.put("last_sdk_version", row.getLastSdkVersion());
            values.put("last_geofence_start_time", row.getLastGeofenceStartTime());
            values.put("sendlog_error_count", row.getSendlogErrorCount());
            values.put("appset_id", row.getAppsetId());
            values.put("changed_extra", row.isChangedExtra());
            values.put("downloadgroups_expires", row.getDownloadgroupsExpires());
            values.put("content_send_limit_expires", row.getContentSendLimitExpires());
            return values;
        }
    }
}
