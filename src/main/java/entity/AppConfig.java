/*
 * A mutable settings holder. The full constructor takes all 31 values in field order, the mask
 * constructor fills chosen ones with zero, false or an empty string, and the setters change single
 * values in place. Of the location fields, ContentManager reads locationPriority,
 * locationIntervalMillis and locationMinUpdateDistanceMeters only when it starts a request, but
 * locationLogInterval on every fix. So only locationLogInterval takes effect there without a
 * refresh. id and isTermsAgreed have no setter and keep their constructed values.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The SdkConfig row: the settings the server hands out with the API key and the user status
 * (intervals, scan and location modes, log limits), plus the beacon-list text kept for debugging.
 */
public final class AppConfig {
    /**
     * No setter, so the value from construction stays.
     */
    private int id;
    private boolean isSecurityMode;
    private boolean isDetectSharedBeacon;
    /**
     * No setter either. Only the constructors set it.
     */
    private boolean isTermsAgreed;
    private boolean isAgreementNotRequired;
    private boolean disableBehaviorLog;
    private int scanDuration;
    private int scanInterval;
    private int geofenceDuration;
    private int geofenceInterval;
    /**
     * Seconds. ContentManager multiplies it by 1000 to space LocationLog rows, so 0 logs every fix
     * and 60 allows one row a minute.
     */
    private int locationLogInterval;
    private double correctImm;
    private double correctNear;
    private long scanByDistanceInterval;
    private int statusInterval;
    private boolean disableRealtimeSendLogs;
    private int maxNumberOfLogs;
    private boolean disableLocationOnExitLog;
    private int bleScanMode;
    /**
     * ContentManager asks for GPS only when this is 100. Every other value, including the mask
     * default 0, uses the network provider.
     */
    private int locationPriority;
    /**
     * Milliseconds, passed unchanged to the platform as the minimum time between updates. The mask
     * default is 0.
     */
    private long locationIntervalMillis;
    private long locationFastestIntervalMillis;
    private long sendLogsInterval;
    private long updateBeaconsInterval;
    private boolean disableUnlistedBeaconInquiries;
    private long conditionalContentRequestInterval;
    private int conditionalContentLocationValidPeriod;
    /**
     * An int, not a boolean, and its setter takes an int as well.
     */
    private int enableDebugMode;
    /**
     * The only reference field. The mask default is an empty string, while the full constructor
     * and the setter accept null without a check.
     */
    private String beaconListJson;
    /**
     * Meters. ContentManager narrows this to float for the platform call, so precision beyond
     * float is lost there.
     */
    private double locationMinUpdateDistanceMeters;
    private int recordUseragentFlg;

    /**
     * Stores all 31 arguments as given, with no range checks, so a negative interval or an unknown
     * mode value passes through unchanged.
     */
    public AppConfig(int id, boolean isSecurityMode, boolean isDetectSharedBeacon, boolean isTermsAgreed, boolean isAgreementNotRequired, boolean disableBehaviorLog, int scanDuration, int scanInterval, int geofenceDuration, int geofenceInterval, int locationLogInterval, double correctImm, double correctNear, long scanByDistanceInterval, int statusInterval, boolean disableRealtimeSendLogs, int maxNumberOfLogs, boolean disableLocationOnExitLog, int bleScanMode, int locationPriority, long locationIntervalMillis, long locationFastestIntervalMillis, long sendLogsInterval, long updateBeaconsInterval, boolean disableUnlistedBeaconInquiries, long conditionalContentRequestInterval, int conditionalContentLocationValidPeriod, int enableDebugMode, String beaconListJson, double locationMinUpdateDistanceMeters, int recordUseragentFlg) {
        this.id = id;
        this.isSecurityMode = isSecurityMode;
        this.isDetectSharedBeacon = isDetectSharedBeacon;
        this.isTermsAgreed = isTermsAgreed;
        this.isAgreementNotRequired = isAgreementNotRequired;
        this.disableBehaviorLog = disableBehaviorLog;
        this.scanDuration = scanDuration;
        this.scanInterval = scanInterval;
        this.geofenceDuration = geofenceDuration;
        this.geofenceInterval = geofenceInterval;
        this.locationLogInterval = locationLogInterval;
        this.correctImm = correctImm;
        this.correctNear = correctNear;
        this.scanByDistanceInterval = scanByDistanceInterval;
        this.statusInterval = statusInterval;
        this.disableRealtimeSendLogs = disableRealtimeSendLogs;
        this.maxNumberOfLogs = maxNumberOfLogs;
        this.disableLocationOnExitLog = disableLocationOnExitLog;
        this.bleScanMode = bleScanMode;
        this.locationPriority = locationPriority;
        this.locationIntervalMillis = locationIntervalMillis;
        this.locationFastestIntervalMillis = locationFastestIntervalMillis;
        this.sendLogsInterval = sendLogsInterval;
        this.updateBeaconsInterval = updateBeaconsInterval;
        this.disableUnlistedBeaconInquiries = disableUnlistedBeaconInquiries;
        this.conditionalContentRequestInterval = conditionalContentRequestInterval;
        this.conditionalContentLocationValidPeriod = conditionalContentLocationValidPeriod;
        this.enableDebugMode = enableDebugMode;
        this.beaconListJson = beaconListJson;
        this.locationMinUpdateDistanceMeters = locationMinUpdateDistanceMeters;
        this.recordUseragentFlg = recordUseragentFlg;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public AppConfig(int id, boolean isSecurityMode, boolean isDetectSharedBeacon, boolean isTermsAgreed, boolean isAgreementNotRequired, boolean disableBehaviorLog, int scanDuration, int scanInterval, int geofenceDuration, int geofenceInterval, int locationLogInterval, double correctImm, double correctNear, long scanByDistanceInterval, int statusInterval, boolean disableRealtimeSendLogs, int maxNumberOfLogs, boolean disableLocationOnExitLog, int bleScanMode, int locationPriority, long locationIntervalMillis, long locationFastestIntervalMillis, long sendLogsInterval, long updateBeaconsInterval, boolean disableUnlistedBeaconInquiries, long conditionalContentRequestInterval, int conditionalContentLocationValidPeriod, int enableDebugMode, String beaconListJson, double locationMinUpdateDistanceMeters, int recordUseragentFlg, int mask, DefaultConstructorMarker marker) {
        // Every parameter has its own bit, from bit 0 for id up to bit 30 (1073741824) for
        // recordUseragentFlg, so all 31 fit in one int. Example: mask 1024 (bit 10) resets only
        // locationLogInterval to 0, after which ContentManager logs every fix. Mask 2147483647
        // resets everything to 0, false or an empty string.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? false : isSecurityMode, (mask & 4) != 0 ? false : isDetectSharedBeacon, (mask & 8) != 0 ? false : isTermsAgreed, (mask & 16) != 0 ? false : isAgreementNotRequired, (mask & 32) != 0 ? false : disableBehaviorLog, (mask & 64) != 0 ? 0 : scanDuration, (mask & 128) != 0 ? 0 : scanInterval, (mask & 256) != 0 ? 0 : geofenceDuration, (mask & 512) != 0 ? 0 : geofenceInterval, (mask & 1024) != 0 ? 0 : locationLogInterval, (mask & 2048) != 0 ? 0.0 : correctImm, (mask & 4096) != 0 ? 0.0 : correctNear, (mask & 8192) != 0 ? 0L : scanByDistanceInterval, (mask & 16384) != 0 ? 0 : statusInterval, (mask & 32768) != 0 ? false : disableRealtimeSendLogs, (mask & 65536) != 0 ? 0 : maxNumberOfLogs, (mask & 131072) != 0 ? false : disableLocationOnExitLog, (mask & 262144) != 0 ? 0 : bleScanMode, (mask & 524288) != 0 ? 0 : locationPriority, (mask & 1048576) != 0 ? 0L : locationIntervalMillis, (mask & 2097152) != 0 ? 0L : locationFastestIntervalMillis, (mask & 4194304) != 0 ? 0L : sendLogsInterval, (mask & 8388608) != 0 ? 0L : updateBeaconsInterval, (mask & 16777216) != 0 ? false : disableUnlistedBeaconInquiries, (mask & 33554432) != 0 ? 0L : conditionalContentRequestInterval, (mask & 67108864) != 0 ? 0 : conditionalContentLocationValidPeriod, (mask & 134217728) != 0 ? 0 : enableDebugMode, (mask & 268435456) != 0 ? "" : beaconListJson, (mask & 536870912) != 0 ? 0.0 : locationMinUpdateDistanceMeters, (mask & 1073741824) != 0 ? 0 : recordUseragentFlg);
    }

    public final int getId() {
        return id;
    }

    public final boolean isSecurityMode() {
        return isSecurityMode;
    }

    public final boolean isDetectSharedBeacon() {
        return isDetectSharedBeacon;
    }

    public final boolean isTermsAgreed() {
        return isTermsAgreed;
    }

    public final boolean isAgreementNotRequired() {
        return isAgreementNotRequired;
    }

    /**
     * The disable flags use a get prefix and the other flags use is. Callers must use these exact
     * names.
     */
    public final boolean getDisableBehaviorLog() {
        return disableBehaviorLog;
    }

    public final int getScanDuration() {
        return scanDuration;
    }

    public final int getScanInterval() {
        return scanInterval;
    }

    public final int getGeofenceDuration() {
        return geofenceDuration;
    }

    public final int getGeofenceInterval() {
        return geofenceInterval;
    }

    public final int getLocationLogInterval() {
        return locationLogInterval;
    }

    public final double getCorrectImm() {
        return correctImm;
    }

    public final double getCorrectNear() {
        return correctNear;
    }

    public final long getScanByDistanceInterval() {
        return scanByDistanceInterval;
    }

    public final int getStatusInterval() {
        return statusInterval;
    }

    public final boolean getDisableRealtimeSendLogs() {
        return disableRealtimeSendLogs;
    }

    public final int getMaxNumberOfLogs() {
        return maxNumberOfLogs;
    }

    public final boolean getDisableLocationOnExitLog() {
        return disableLocationOnExitLog;
    }

    public final int getBleScanMode() {
        return bleScanMode;
    }

    /**
     * Compared with 100 in ContentManager.start to choose the provider.
     */
    public final int getLocationPriority() {
        return locationPriority;
    }

    public final long getLocationIntervalMillis() {
        return locationIntervalMillis;
    }

    public final long getLocationFastestIntervalMillis() {
        return locationFastestIntervalMillis;
    }

    public final long getSendLogsInterval() {
        return sendLogsInterval;
    }

    public final long getUpdateBeaconsInterval() {
        return updateBeaconsInterval;
    }

    public final boolean getDisableUnlistedBeaconInquiries() {
        return disableUnlistedBeaconInquiries;
    }

    public final long getConditionalContentRequestInterval() {
        return conditionalContentRequestInterval;
    }

    public final int getConditionalContentLocationValidPeriod() {
        return conditionalContentLocationValidPeriod;
    }

    public final int getEnableDebugMode() {
        return enableDebugMode;
    }

    public final String getBeaconListJson() {
        return beaconListJson;
    }

    public final double getLocationMinUpdateDistanceMeters() {
        return locationMinUpdateDistanceMeters;
    }

    public final int getRecordUseragentFlg() {
        return recordUseragentFlg;
    }

    /**
     * The name says Enable, but the setter writes isDetectSharedBeacon, the same field
     * isDetectSharedBeacon() returns.
     */
    public final void setEnableDetectSharedBeacon(boolean value) {
        this.isDetectSharedBeacon = value;
    }

    /**
     * Writes isSecurityMode, the same field isSecurityMode() returns.
     */
    public final void setEnableSecurityMode(boolean value) {
        this.isSecurityMode = value;
    }

    /**
     * Since isTermsAgreed has no setter, this is the only agreement field that can change after
     * construction.
     */
    public final void setAgreementNotRequired(boolean value) {
        this.isAgreementNotRequired = value;
    }

    /**
     * Spelled GeoFence here but Geofence in the getter. Both use the geofenceInterval field.
     */
    public final void setGeoFenceInterval(int value) {
        this.geofenceInterval = value;
    }

    /**
     * Same spelling difference. This writes the field getGeofenceDuration returns.
     */
    public final void setGeoFenceDuration(int value) {
        this.geofenceDuration = value;
    }

    public final void setDisableBehaviorLog(boolean value) {
        this.disableBehaviorLog = value;
    }

    public final void setScanInterval(int value) {
        this.scanInterval = value;
    }

    public final void setDisableLocationOnExitLog(boolean value) {
        this.disableLocationOnExitLog = value;
    }

    public final void setScanDuration(int value) {
        this.scanDuration = value;
    }

    public final void setCorrectImm(double value) {
        this.correctImm = value;
    }

    public final void setScanByDistanceInterval(long value) {
        this.scanByDistanceInterval = value;
    }

    public final void setDisableRealtimeSendLogs(boolean value) {
        this.disableRealtimeSendLogs = value;
    }

    /**
     * ContentManager reads the config on every fix, so the new spacing applies from the first fix
     * whose getSdkConfig call returns this value.
     */
    public final void setLocationLogInterval(int value) {
        this.locationLogInterval = value;
    }

    public final void setStatusInterval(int value) {
        this.statusInterval = value;
    }

    public final void setMaxNumberOfLogs(int value) {
        this.maxNumberOfLogs = value;
    }

    public final void setCorrectNear(double value) {
        this.correctNear = value;
    }

    public final void setBleScanMode(int value) {
        this.bleScanMode = value;
    }

    /**
     * ContentManager reads this only in start, so switching between GPS and network needs refresh
     * after the change.
     */
    public final void setLocationPriority(int value) {
        this.locationPriority = value;
    }

    /**
     * Also read only in start, and applied after refresh.
     */
    public final void setLocationIntervalMillis(long value) {
        this.locationIntervalMillis = value;
    }

    public final void setLocationFastestIntervalMillis(long value) {
        this.locationFastestIntervalMillis = value;
    }

    public final void setSendLogsInterval(long value) {
        this.sendLogsInterval = value;
    }

    public final void setUpdateBeaconsInterval(long value) {
        this.updateBeaconsInterval = value;
    }

    public final void setDisableUnlistedBeaconInquiries(boolean value) {
        this.disableUnlistedBeaconInquiries = value;
    }

    public final void setConditionalContentRequestInterval(long value) {
        this.conditionalContentRequestInterval = value;
    }

    public final void setConditionalContentLocationValidPeriod(int value) {
        this.conditionalContentLocationValidPeriod = value;
    }

    public final void setEnableDebugMode(int value) {
        this.enableDebugMode = value;
    }

    /**
     * Also read only in start, and narrowed to float when it is used.
     */
    public final void setLocationMinUpdateDistanceMeters(double value) {
        this.locationMinUpdateDistanceMeters = value;
    }

    public final void setRecordUseragentFlg(int value) {
        this.recordUseragentFlg = value;
    }

    /**
     * Takes the beacon list text as given, null included.
     */
    public final void setBeaconListJson(String value) {
        this.beaconListJson = value;
    }
}
