/*
 * Pairs a user status code with the parsed ResponseData and forwards each setting getter to it
 * unchanged, so the user-status reply is read with one set of names. Nothing is copied at
 * construction; every call reads settings again. A null settings object therefore fails only when
 * a setting getter runs, while getStatus still works.
 */
package policy;

import app.api.ResponseData;

/**
 * The "data" of the user-status reply: the user's status and the same SDK settings that the
 * API-key reply carries (parsed into app.api.ResponseData), under the names SdkConfigDao reads.
 */
public final class SdkPolicy {
    /**
     * The user status exactly as the reply gave it; this class attaches no meaning to its values.
     */
    private final int status;
    /**
     * The shared reply settings; every getter except getStatus delegates here.
     */
    private final ResponseData settings;

    public SdkPolicy(int status, ResponseData settings) {
        this.status = status;
        this.settings = settings;
    }

    public final int getStatus() {
        return status;
    }

    public final int getEnableDetectSharedBeacon() {
        return settings.getEnableDetectSharedBeacon();
    }

    public final int getEnableSecurityMode() {
        return settings.getEnableSecurityMode();
    }

    public final int getAgreementNotRequired() {
        return settings.getAgreementNotRequired();
    }

    public final int getDisableBehaviorLog() {
        return settings.getDisableBehaviorLog();
    }

    public final int getScanInterval() {
        return settings.getScanInterval();
    }

    public final int getDisableLocationOnExitLog() {
        return settings.getDisableLocationOnExitLog();
    }

    public final int getScanDuration() {
        return settings.getScanDuration();
    }

    public final double getCorrectImm() {
        return settings.getCorrectImm();
    }

    public final long getScanByDistanceInterval() {
        return settings.getScanByDistanceInterval();
    }

    public final int getDisableRealtimeSendLogs() {
        return settings.getDisableRealtimeSendLogs();
    }

    public final int getLocationLogInterval() {
        return settings.getLocationLogInterval();
    }

    /**
     * Renamed on the way through: ResponseData's getGetStatusInterval becomes getStatusInterval.
     * This matches the get_status_interval column that SdkConfigMapper fills from AppConfig.
     */
    public final int getStatusInterval() {
        return settings.getGetStatusInterval();
    }

    /**
     * getGeoFenceInterval and getGeoFenceDuration keep ResponseData's GeoFence spelling, while
     * AppConfig and the SdkConfig columns spell it geofence.
     */
    public final int getGeoFenceInterval() {
        return settings.getGeoFenceInterval();
    }

    public final int getGeoFenceDuration() {
        return settings.getGeoFenceDuration();
    }

    public final int getMaxNumberOfLogs() {
        return settings.getMaxNumberOfLogs();
    }

    public final double getCorrectNear() {
        return settings.getCorrectNear();
    }

    public final int getBleScanMode() {
        return settings.getBleScanMode();
    }

    public final int getLocationPriority() {
        return settings.getLocationPriority();
    }

    public final long getLocationIntervalMillis() {
        return settings.getLocationIntervalMillis();
    }

    public final long getLocationFastestIntervalMillis() {
        return settings.getLocationFastestIntervalMillis();
    }

    /**
     * ResponseData's getSendLogsIntervalInMinute is exposed with the suffix dropped from the name;
     * the value passes through unscaled.
     */
    public final long getSendLogsInterval() {
        return settings.getSendLogsIntervalInMinute();
    }

    /**
     * Same as above: the InMinute suffix is dropped from ResponseData's getter, and the value is
     * not converted.
     */
    public final long getUpdateBeaconsInterval() {
        return settings.getUpdateBeaconsIntervalInMinute();
    }

    public final int getDisableUnlistedBeaconInquiries() {
        return settings.getDisableUnlistedBeaconInquiries();
    }

    public final long getConditionalContentRequestInterval() {
        return settings.getConditionalContentRequestInterval();
    }

    public final int getConditionalContentLocationValidPeriod() {
        return settings.getConditionalContentLocationValidPeriod();
    }

    public final int getEnableDebugMode() {
        return settings.getEnableDebugMode();
    }

    public final double getLocationMinUpdateDistanceMeters() {
        return settings.getLocationMinUpdateDistanceMeters();
    }

    public final int getRecordUseragentFlg() {
        return settings.getRecordUseragentFlg();
    }
}
