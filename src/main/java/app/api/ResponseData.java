/*
 * Immutable value holding the settings read from the data object of a server reply: ints, longs,
 * doubles and a boxed Long device id. All 36 fields are set once by the positional constructor,
 * which ResponseBody's parser calls, and the getters return stored values without conversion.
 * equals, hashCode and toString each walk all 36 fields in the same order. Adding a field
 * therefore means updating the constructor, those three methods and the parser call together.
 * Seven fields have no getter and are read only by those three methods.
 */
package app.api;

import java.util.Objects;

public final class ResponseData {

    private final double correctImm;

    private final double correctNear;
    private final int agreementNotRequired;
    private final int enableSecurityMode;
    private final int enableDetectSharedBeacon;
    private final int scanInterval;
    private final int scanDuration;
    private final int locationLogInterval;
    private final int disableBehaviorLog;
    /**
     * Like locationActivityType, locationDistanceFilter, locationDesiredAccuracy,
     * locationPauseLocation, wakeupMode and wakeupRegionRadius, this field has no getter and is
     * zero whenever the instance comes from ResponseBody's parser.
     */
    private final int disableBgScanBeacon;
    private final int disableRealtimeSendLogs;
    /**
     * Filled from the get_status_interval key and exposed as getGetStatusInterval.
     */
    private final int statusInterval;
    /**
     * Filled from the disable_location_on_exitlog key.
     */
    private final int disableLocationOnExitLog;
    /**
     * The only reference-typed field. It can be null only when the constructor is called directly
     * with null, a case that equals and hashCode both handle.
     */
    private final Long userDeviceId;
    private final int locationDistanceFilter;
    private final int locationDesiredAccuracy;
    private final int locationPauseLocation;
    /**
     * Read from android_ble_scan_mode; locationPriority, the two interval-millis fields and
     * locationMinUpdateDistanceMeters likewise come from android_-prefixed keys.
     */
    private final int bleScanMode;
    private final long scanByDistanceInterval;
    private final int geoFenceInterval;
    private final int geoFenceDuration;
    private final int maxNumberOfLogs;
    private final double wakeupRegionRadius;
    /**
     * Filled from the debug_flag key.
     */
    private final int enableDebugMode;
    private final int recordUseragentFlg;
    private final int locationActivityType;
    private final int wakeupMode;
    private final int locationPriority;
    private final long locationIntervalMillis;
    private final long locationFastestIntervalMillis;
    private final double locationMinUpdateDistanceMeters;
    private final long sendLogsInterval;
    private final long updateBeaconsInterval;
    private final int disableUnlistedBeaconInquiries;
    private final long conditionalContentRequestInterval;
    private final int conditionalContentLocationValidPeriod;

    /**
     * Assigns each argument to its field with no validation, range check or null check. Parameters
     * are positional, and neighbouring ones of the same type, such as the four int location
     * settings, can be swapped by a caller without a compile error.
     */
    public ResponseData(Long userDeviceId, int enableSecurityMode, int enableDetectSharedBeacon, int scanInterval,
                        int scanDuration, int agreementNotRequired,
                        double correctImm, double correctNear, int locationLogInterval, int locationActivityType,
                        int locationDistanceFilter, int locationDesiredAccuracy, int locationPauseLocation,
                        int disableBehaviorLog, int disableBgScanBeacon, int disableRealtimeSendLogs,
                        long scanByDistanceInterval, int statusInterval, int geoFenceInterval, int geoFenceDuration,
                        int wakeupMode, double wakeupRegionRadius, int maxNumberOfLogs, int disableLocationOnExitLog,
                        int bleScanMode, int locationPriority, long locationIntervalMillis,
                        long locationFastestIntervalMillis, long sendLogsInterval, long updateBeaconsInterval,
                        int disableUnlistedBeaconInquiries, long conditionalContentRequestInterval,
                        int conditionalContentLocationValidPeriod, int enableDebugMode,
                        double locationMinUpdateDistanceMeters, int recordUseragentFlg) {
        this.userDeviceId = userDeviceId;
        this.enableSecurityMode = enableSecurityMode;
        this.enableDetectSharedBeacon = enableDetectSharedBeacon;
        this.scanInterval = scanInterval;
        this.scanDuration = scanDuration;
        this.agreementNotRequired = agreementNotRequired;
        this.correctImm = correctImm;
        this.correctNear = correctNear;
        this.locationLogInterval = locationLogInterval;
        this.locationActivityType = locationActivityType;
        this.locationDistanceFilter = locationDistanceFilter;
        this.locationDesiredAccuracy = locationDesiredAccuracy;
        this.locationPauseLocation = locationPauseLocation;
        this.disableBehaviorLog = disableBehaviorLog;
        this.disableBgScanBeacon = disableBgScanBeacon;
        this.disableRealtimeSendLogs = disableRealtimeSendLogs;
        this.scanByDistanceInterval = scanByDistanceInterval;
        this.statusInterval = statusInterval;
        this.geoFenceInterval = geoFenceInterval;
        this.geoFenceDuration = geoFenceDuration;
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
        this.locationMinUpdateDistanceMeters = locationMinUpdateDistanceMeters;
        this.recordUseragentFlg = recordUseragentFlg;
        this.wakeupMode = wakeupMode;
        this.wakeupRegionRadius = wakeupRegionRadius;
    }

    /**
     * Returns the stored sendLogsInterval unchanged; nothing here converts units, so the value
     * keeps whatever unit send_logs_interval had in the reply.
     */
    public final long getSendLogsIntervalInMinute(){
        return this.sendLogsInterval;
    }

    /**
     * Returns updateBeaconsInterval exactly as parsed from update_beacons_interval, with no
     * conversion.
     */
    public final long getUpdateBeaconsIntervalInMinute(){
        return this.updateBeaconsInterval;
    }

    /**
     * Returns null only for an instance built directly with a null id; the parser always supplies
     * a value.
     */
    public final Long getUserDeviceId() {
        return this.userDeviceId;
    }

    public final int getAgreementNotRequired() {
        return this.agreementNotRequired;
    }

    public final int getBleScanMode() {
        return this.bleScanMode;
    }

    public final int getConditionalContentLocationValidPeriod() {
        return this.conditionalContentLocationValidPeriod;
    }

    public final long getConditionalContentRequestInterval() {
        return this.conditionalContentRequestInterval;
    }

    public final int getScanDuration() {
        return this.scanDuration;
    }

    public final double getCorrectImm() {
        return this.correctImm;
    }

    public final int getDisableBehaviorLog() {
        return this.disableBehaviorLog;
    }

    public final int getDisableRealtimeSendLogs() {
        return this.disableRealtimeSendLogs;
    }

    public final int getDisableUnlistedBeaconInquiries() {
        return this.disableUnlistedBeaconInquiries;
    }

    public final int getEnableDebugMode() {
        return this.enableDebugMode;
    }

    public final int getEnableDetectSharedBeacon() {
        return this.enableDetectSharedBeacon;
    }

    public final int getEnableSecurityMode() {
        return this.enableSecurityMode;
    }

    public final int getGeoFenceDuration() {
        return this.geoFenceDuration;
    }

    public final int getGeoFenceInterval() {
        return this.geoFenceInterval;
    }

    /**
     * Returns statusInterval, which was read from the get_status_interval key.
     */
    public final int getGetStatusInterval() {
        return this.statusInterval;
    }

    public final long getLocationFastestIntervalMillis() {
        return this.locationFastestIntervalMillis;
    }

    public final long getLocationIntervalMillis() {
        return this.locationIntervalMillis;
    }

    public final int getLocationLogInterval() {
        return this.locationLogInterval;
    }

    public final double getLocationMinUpdateDistanceMeters() {
        return this.locationMinUpdateDistanceMeters;
    }

    public final int getLocationPriority() {
        return this.locationPriority;
    }

    public final int getMaxNumberOfLogs() {
        return this.maxNumberOfLogs;
    }

    public final int getRecordUseragentFlg() {
        return this.recordUseragentFlg;
    }

    public final long getScanByDistanceInterval() {
        return this.scanByDistanceInterval;
    }

    public final int getDisableLocationOnExitLog() {
        return this.disableLocationOnExitLog;
    }

    public final int getScanInterval() {
        return this.scanInterval;
    }


    /**
     * Compares all 36 fields in constructor order and returns false at the first difference; the
     * boxed id goes through Objects.equals, so two null ids count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResponseData)) {
            return false;
        }
        // The cast cannot fail, because the instanceof check above already rejected null and every
        // other type.
        ResponseData responseData = (ResponseData) other;
        if (!Objects.equals(this.userDeviceId, responseData.userDeviceId)) {
            return false;
        }
        if (this.enableSecurityMode != responseData.enableSecurityMode) {
            return false;
        }
        if (this.enableDetectSharedBeacon != responseData.enableDetectSharedBeacon) {
            return false;
        }
        if (this.scanInterval != responseData.scanInterval) {
            return false;
        }
        if (this.scanDuration != responseData.scanDuration) {
            return false;
        }
        if (this.agreementNotRequired != responseData.agreementNotRequired) {
            return false;
        }
        // Boxing to Double makes this use Double.equals: two NaN values compare equal and 0.0
        // differs from -0.0, unlike ==. This keeps equals consistent with the Double.hashCode
        // calls in hashCode.
        if (!Objects.equals(Double.valueOf(this.correctImm), Double.valueOf(responseData.correctImm))) {
            return false;
        }
        if (!Objects.equals(Double.valueOf(this.correctNear), Double.valueOf(responseData.correctNear))) {
            return false;
        }
        if (this.locationLogInterval != responseData.locationLogInterval) {
            return false;
        }
        if (this.locationActivityType != responseData.locationActivityType) {
            return false;
        }
        if (this.locationDistanceFilter != responseData.locationDistanceFilter) {
            return false;
        }
        if (this.locationDesiredAccuracy != responseData.locationDesiredAccuracy) {
            return false;
        }
        if (this.locationPauseLocation != responseData.locationPauseLocation) {
            return false;
        }
        if (this.disableBehaviorLog != responseData.disableBehaviorLog) {
            return false;
        }
        if (this.disableBgScanBeacon != responseData.disableBgScanBeacon) {
            return false;
        }
        if (this.disableRealtimeSendLogs != responseData.disableRealtimeSendLogs) {
            return false;
        }
        // Long and int fields are compared directly with !=; only the double fields go through
        // boxing.
        if (this.scanByDistanceInterval != responseData.scanByDistanceInterval) {
            return false;
        }
        if (this.statusInterval != responseData.statusInterval) {
            return false;
        }
        if (this.geoFenceInterval != responseData.geoFenceInterval) {
            return false;
        }
        if (this.geoFenceDuration != responseData.geoFenceDuration) {
            return false;
        }
        // wakeupMode and wakeupRegionRadius have no getters yet still decide equality, so two
        // instances that differ only there are unequal.
        if (this.wakeupMode != responseData.wakeupMode) {
            return false;
        }
        if (!Objects.equals(Double.valueOf(this.wakeupRegionRadius), Double.valueOf(responseData.wakeupRegionRadius))) {
            return false;
        }
        if (this.maxNumberOfLogs != responseData.maxNumberOfLogs) {
            return false;
        }
        if (this.disableLocationOnExitLog != responseData.disableLocationOnExitLog) {
            return false;
        }
        if (this.bleScanMode != responseData.bleScanMode) {
            return false;
        }
        if (this.locationPriority != responseData.locationPriority) {
            return false;
        }
        if (this.locationIntervalMillis != responseData.locationIntervalMillis) {
            return false;
        }
        if (this.locationFastestIntervalMillis != responseData.locationFastestIntervalMillis) {
            return false;
        }
        if (this.sendLogsInterval != responseData.sendLogsInterval) {
            return false;
        }
        if (this.updateBeaconsInterval != responseData.updateBeaconsInterval) {
            return false;
        }
        if (this.disableUnlistedBeaconInquiries != responseData.disableUnlistedBeaconInquiries) {
            return false;
        }
        if (this.conditionalContentRequestInterval != responseData.conditionalContentRequestInterval) {
            return false;
        }
        if (this.conditionalContentLocationValidPeriod != responseData.conditionalContentLocationValidPeriod) {
            return false;
        }
        if (this.enableDebugMode != responseData.enableDebugMode) {
            return false;
        }
        if (!Objects.equals(Double.valueOf(this.locationMinUpdateDistanceMeters), Double.valueOf(responseData.locationMinUpdateDistanceMeters))) {
            return false;
        }
        return this.recordUseragentFlg == responseData.recordUseragentFlg;
    }

    public final double getCorrectNear() {
        return this.correctNear;
    }

    @Override
    public int hashCode() {
        // A null userDeviceId seeds the hash with 0, which matches equals treating two null ids as
        // equal.
        Long l = this.userDeviceId;
        int i = 0;
        if (l != null) {
            i = l.hashCode();
        }
        // Folds the other 35 fields in the same order equals checks them, multiplying by 31 at
        // each step with wrapping int arithmetic; long and double fields go through Long.hashCode
        // and Double.hashCode. Example: with a null id, enableSecurityMode = 1 and
        // enableDetectSharedBeacon = 2, the first two steps give 0*31+1 = 1 and 1*31+2 = 33, and
        // the remaining fields are then folded in.
        return (((((((((((((((((((((((((((((((((((i * 31 + this.enableSecurityMode)
                * 31 + this.enableDetectSharedBeacon)
                * 31 + this.scanInterval)
                * 31 + this.scanDuration)
                * 31 + this.agreementNotRequired)
                * 31 + Double.hashCode(this.correctImm))
                * 31 + Double.hashCode(this.correctNear))
                * 31 + this.locationLogInterval)
                * 31 + this.locationActivityType)
                * 31 + this.locationDistanceFilter)
                * 31 + this.locationDesiredAccuracy)
                * 31 + this.locationPauseLocation)
                * 31 + this.disableBehaviorLog)
                * 31 + this.disableBgScanBeacon)
                * 31 + this.disableRealtimeSendLogs)
                * 31 + Long.hashCode(this.scanByDistanceInterval))
                * 31 + this.statusInterval)
                * 31 + this.geoFenceInterval)
                * 31 + this.geoFenceDuration)
                * 31 + this.wakeupMode)
                * 31 + Double.hashCode(this.wakeupRegionRadius))
                * 31 + this.maxNumberOfLogs)
                * 31 + this.disableLocationOnExitLog)
                * 31 + this.bleScanMode)
                * 31 + this.locationPriority)
                * 31 + Long.hashCode(this.locationIntervalMillis))
                * 31 + Long.hashCode(this.locationFastestIntervalMillis))
                * 31 + Long.hashCode(this.sendLogsInterval))
                * 31 + Long.hashCode(this.updateBeaconsInterval))
                * 31 + this.disableUnlistedBeaconInquiries)
                * 31 + Long.hashCode(this.conditionalContentRequestInterval))
                * 31 + this.conditionalContentLocationValidPeriod)
                * 31 + this.enableDebugMode)
                * 31 + Double.hashCode(this.locationMinUpdateDistanceMeters))
                * 31 + this.recordUseragentFlg);
    }

    @Override
    public String toString() {
        // Lists all 36 fields as name=value pairs in the order equals uses; a null id prints as
        // null, and statusInterval is labelled getStatusInterval rather than by its field name.
        StringBuilder sb = new StringBuilder(2431);
        sb.append("ResponseData(userDeviceId=");
        sb.append(this.userDeviceId).append(", enableSecurityMode=");
        sb.append(this.enableSecurityMode).append(", enableDetectSharedBeacon=");
        sb.append(this.enableDetectSharedBeacon).append(", scanInterval=");
        sb.append(this.scanInterval).append(", scanDuration=");
        sb.append(this.scanDuration).append(", agreementNotRequired=");
        sb.append(this.agreementNotRequired).append(", correctImm=");
        sb.append(this.correctImm).append(", correctNear=");

        sb.append(this.correctNear).append(", locationLogInterval=");
        sb.append(this.locationLogInterval).append(", locationActivityType=");
        sb.append(this.locationActivityType).append(", locationDistanceFilter=");
        sb.append(this.locationDistanceFilter).append(", locationDesiredAccuracy=");
        sb.append(this.locationDesiredAccuracy).append(", locationPauseLocation=");
        sb.append(this.locationPauseLocation).append(", disableBehaviorLog=");
        sb.append(this.disableBehaviorLog).append(", disableBgScanBeacon=");
        sb.append(this.disableBgScanBeacon).append(", disableRealtimeSendLogs=");
        sb.append(this.disableRealtimeSendLogs).append(", scanByDistanceInterval=");
        sb.append(this.scanByDistanceInterval).append(", getStatusInterval=");
        sb.append(this.statusInterval).append(", geoFenceInterval=");
        sb.append(this.geoFenceInterval).append(", geoFenceDuration=");
        sb.append(this.geoFenceDuration).append(", wakeupMode=");
        sb.append(this.wakeupMode).append(", wakeupRegionRadius=");
        sb.append(this.wakeupRegionRadius).append(", maxNumberOfLogs=");
        sb.append(this.maxNumberOfLogs).append(", disableLocationOnExitLog=");
        sb.append(this.disableLocationOnExitLog).append(", bleScanMode=");
        sb.append(this.bleScanMode).append(", locationPriority=");
        sb.append(this.locationPriority).append(", locationIntervalMillis=");
        sb.append(this.locationIntervalMillis).append(", locationFastestIntervalMillis=");
        sb.append(this.locationFastestIntervalMillis).append(", sendLogsInterval=");
        sb.append(this.sendLogsInterval).append(", updateBeaconsInterval=");
        sb.append(this.updateBeaconsInterval).append(", disableUnlistedBeaconInquiries=");
        sb.append(this.disableUnlistedBeaconInquiries).append(", conditionalContentRequestInterval=");
        sb.append(this.conditionalContentRequestInterval).append(", conditionalContentLocationValidPeriod=");
        sb.append(this.conditionalContentLocationValidPeriod).append(", enableDebugMode=");
        sb.append(this.enableDebugMode).append(", locationMinUpdateDistanceMeters=");
        sb.append(this.locationMinUpdateDistanceMeters).append(", recordUseragentFlg=");
        sb.append(this.recordUseragentFlg).append(')');
        return sb.toString();
    }

}
