/*
 * Writes every field of an AppConfig into the ContentValues of the SdkConfig row, one column per
 * setting, including that row's _id. Unlike most mappers here, the method sits on a nested
 * Companion class, reached through the static companion field. Most columns have a getter of the
 * same meaning in SdkPolicy, though some names differ, for example is_security_mode against
 * getEnableSecurityMode.
 */
package mapper;

import android.content.ContentValues;

import entity.AppConfig;

/**
 * The SdkConfig columns of the single config row, _id included.
 */
public final class SdkConfigMapper {
    /**
     * The single Companion; its private constructor means every call to toContentValues goes
     * through this field.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * No value is null-checked or converted here. Each value keeps the Java type its AppConfig
         * getter returns, so the column types must accept those types.
         */
        public final ContentValues toContentValues(AppConfig row) {
            ContentValues values = new ContentValues();
            values.put("_id", row.getId());
            values.put("is_security_mode", row.isSecurityMode());
            values.put("is_detect_shared_beacon", row.isDetectSharedBeacon());
            values.put("is_terms_agreed", row.isTermsAgreed());
            values.put("is_agreement_not_required", row.isAgreementNotRequired());
            values.put("disable_behavior_log", row.getDisableBehaviorLog());
            values.put("scan_duration", row.getScanDuration());
            values.put("scan_interval", row.getScanInterval());
            values.put("geofence_duration", row.getGeofenceDuration());
            values.put("geofence_interval", row.getGeofenceInterval());
            values.put("locationlog_interval", row.getLocationLogInterval());
            values.put("correct_imm", row.getCorrectImm());
            values.put("correct_near", row.getCorrectNear());
            values.put("scan_by_distance_interval", row.getScanByDistanceInterval());
            // The column is get_status_interval while the getter is getStatusInterval. SdkPolicy
            // exposes the same setting by renaming ResponseData's getGetStatusInterval.
            values.put("get_status_interval", row.getStatusInterval());
            values.put("disable_realtime_sendlogs", row.getDisableRealtimeSendLogs());
            values.put("max_number_of_logs", row.getMaxNumberOfLogs());
            values.put("disable_location_on_exitlog", row.getDisableLocationOnExitLog());
            values.put("ble_scan_mode", row.getBleScanMode());
            values.put("location_priority", row.getLocationPriority());
            values.put("location_interval_millis", row.getLocationIntervalMillis());
            values.put("location_fastest_interval_millis", row.getLocationFastestIntervalMillis());
            values.put("send_logs_interval", row.getSendLogsInterval());
            values.put("update_beacons_interval", row.getUpdateBeaconsInterval());
            values.put("disable_unlisted_beacon_inquiries", row.getDisableUnlistedBeaconInquiries());
            values.put("conditional_content_request_interval", row.getConditionalContentRequestInterval());
            values.put("conditional_content_location_valid_period", row.getConditionalContentLocationValidPeriod());
            values.put("enable_debug_mode", row.getEnableDebugMode());
            values.put("beacon_list_json", row.getBeaconListJson());
            values.put("location_min_update_distance_meters", row.getLocationMinUpdateDistanceMeters());
            values.put("record_useragent_flg", row.getRecordUseragentFlg());
            return values;
        }
    }
}
