/*
 * Keeps the single status row as one mutable object that callers read and change field by field.
 * It is built in one go from all thirty-one values, or through the masked constructor, which
 * defaults any chosen subset. After that it changes only through per-field setters, which are
 * plain assignments with no range checks. Four fields (id, rangeId, lastCheckExitTime and
 * updatingBeaconList) have no setter and keep their constructed values for the life of the object.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The UserStatus row: last location, scan and send times, the server's masks and limits, the API key
 * state and the expiry times (downloadgroupsExpires and contentSendLimitExpires in epoch seconds).
 */
public final class PushSettings {
    /**
     * Row key; no setter exists, so it stays as constructed.
     */
    private int id;
    /**
     * lastLon, lastLat, lastAlt, lastAccuracy, lastVerticalAccuracy and locationTime describe one
     * fix, but each has its own setter and nothing here ties them together. A caller recording a
     * new fix sets all six; setting only some leaves the object mixing values from two fixes.
     */
    private double lastLon;
    private double lastLat;
    private double lastAlt;
    private float lastAccuracy;
    private long locationTime;
    /**
     * No setter: the constructed value is kept, 0 when defaulted by bit 64.
     */
    private int rangeId;
    /**
     * beaconUpdateLon and beaconUpdateLat, together with lastBeaconListUpdateTime, are changed
     * through three separate setters, so a caller recording one update sets all three.
     */
    private double beaconUpdateLon;
    private double beaconUpdateLat;
    private long lastLocationRequestTime;
    private long lastScanStartTime;
    /**
     * Unlike the other last-check times this one has no setter, so it keeps its constructed value.
     */
    private long lastCheckExitTime;
    private long lastCheckUserStatusTime;
    private long lastBeaconListUpdateTime;
    private int userStatus;
    /**
     * Holds an AuthorizationState value, 1 for AUTHORIZED and 0 for NOT_AUTHORIZED;
     * setApikeyAuthorized accepts any int without checking it against the enum.
     */
    private int apikeyAuthorized;
    private float lastVerticalAccuracy;
    private long lastSendLogsTime;
    /**
     * Stored as given; it becomes 0.0 when bit 262144 of the masked constructor's mask is set.
     */
    private double locationDistanceThreshold;
    /**
     * maskBeaconId, maskRssi and locationDigits are plain ints whose setters store any value,
     * negatives included, so any range rule lies with the caller.
     */
    private int maskBeaconId;
    private int maskRssi;
    private int locationDigits;
    private String attributeParams;
    /**
     * No setter: the flag keeps its constructed value, false when defaulted by bit 8388608.
     */
    private boolean updatingBeaconList;
    private String lastSdkVersion;
    private long lastGeofenceStartTime;
    /**
     * There is no increment method; callers read getSendlogErrorCount, change the number and write
     * it back with setSendlogErrorCount.
     */
    private int sendlogErrorCount;
    private String appsetId;
    private boolean changedExtra;
    private long downloadgroupsExpires;
    /**
     * An int, unlike the long downloadgroupsExpires, and its setter also takes an int, so a caller
     * holding a long second count has to convert it.
     */
    private int contentSendLimitExpires;

    public PushSettings(int id, double lastLon, double lastLat, double lastAlt, float lastAccuracy, long locationTime, int rangeId, double beaconUpdateLon, double beaconUpdateLat, long lastLocationRequestTime, long lastScanStartTime, long lastCheckExitTime, long lastCheckUserStatusTime, long lastBeaconListUpdateTime, int userStatus, int apikeyAuthorized, float lastVerticalAccuracy, long lastSendLogsTime, double locationDistanceThreshold, int maskBeaconId, int maskRssi, int locationDigits, String attributeParams, boolean updatingBeaconList, String lastSdkVersion, long lastGeofenceStartTime, int sendlogErrorCount, String appsetId, boolean changedExtra, long downloadgroupsExpires, int contentSendLimitExpires) {
        this.id = id;
        this.lastLon = lastLon;
        this.lastLat = lastLat;
        this.lastAlt = lastAlt;
        this.lastAccuracy = lastAccuracy;
        this.locationTime = locationTime;
        this.rangeId = rangeId;
        this.beaconUpdateLon = beaconUpdateLon;
        this.beaconUpdateLat = beaconUpdateLat;
        this.lastLocationRequestTime = lastLocationRequestTime;
        this.lastScanStartTime = lastScanStartTime;
        this.lastCheckExitTime = lastCheckExitTime;
        this.lastCheckUserStatusTime = lastCheckUserStatusTime;
        this.lastBeaconListUpdateTime = lastBeaconListUpdateTime;
        this.userStatus = userStatus;
        this.apikeyAuthorized = apikeyAuthorized;
        this.lastVerticalAccuracy = lastVerticalAccuracy;
        this.lastSendLogsTime = lastSendLogsTime;
        this.locationDistanceThreshold = locationDistanceThreshold;
        this.maskBeaconId = maskBeaconId;
        this.maskRssi = maskRssi;
        this.locationDigits = locationDigits;
        this.attributeParams = attributeParams;
        this.updatingBeaconList = updatingBeaconList;
        this.lastSdkVersion = lastSdkVersion;
        this.lastGeofenceStartTime = lastGeofenceStartTime;
        this.sendlogErrorCount = sendlogErrorCount;
        this.appsetId = appsetId;
        this.changedExtra = changedExtra;
        this.downloadgroupsExpires = downloadgroupsExpires;
        this.contentSendLimitExpires = contentSendLimitExpires;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public PushSettings(int id, double lastLon, double lastLat, double lastAlt, float lastAccuracy, long locationTime, int rangeId, double beaconUpdateLon, double beaconUpdateLat, long lastLocationRequestTime, long lastScanStartTime, long lastCheckExitTime, long lastCheckUserStatusTime, long lastBeaconListUpdateTime, int userStatus, int apikeyAuthorized, float lastVerticalAccuracy, long lastSendLogsTime, double locationDistanceThreshold, int maskBeaconId, int maskRssi, int locationDigits, String attributeParams, boolean updatingBeaconList, String lastSdkVersion, long lastGeofenceStartTime, int sendlogErrorCount, String appsetId, boolean changedExtra, long downloadgroupsExpires, int contentSendLimitExpires, int mask, DefaultConstructorMarker marker) {
        // Bits run in argument order, from 1 for id up to 1073741824 (bit 30) for
        // contentSendLimitExpires, so all thirty-one fit below the int sign bit. Defaults follow
        // the type: 0, 0L, 0.0, 0.0f, false or "". Example: mask 155189248 (4194304 + 16777216 +
        // 134217728) replaces only attributeParams, lastSdkVersion and appsetId with "", and keeps
        // every other argument as passed.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? 0.0 : lastLon, (mask & 4) != 0 ? 0.0 : lastLat, (mask & 8) != 0 ? 0.0 : lastAlt, (mask & 16) != 0 ? 0.0f : lastAccuracy, (mask & 32) != 0 ? 0L : locationTime, (mask & 64) != 0 ? 0 : rangeId, (mask & 128) != 0 ? 0.0 : beaconUpdateLon, (mask & 256) != 0 ? 0.0 : beaconUpdateLat, (mask & 512) != 0 ? 0L : lastLocationRequestTime, (mask & 1024) != 0 ? 0L : lastScanStartTime, (mask & 2048) != 0 ? 0L : lastCheckExitTime, (mask & 4096) != 0 ? 0L : lastCheckUserStatusTime, (mask & 8192) != 0 ? 0L : lastBeaconListUpdateTime, (mask & 16384) != 0 ? 0 : userStatus, (mask & 32768) != 0 ? 0 : apikeyAuthorized, (mask & 65536) != 0 ? 0.0f : lastVerticalAccuracy, (mask & 131072) != 0 ? 0L : lastSendLogsTime, (mask & 262144) != 0 ? 0.0 : locationDistanceThreshold, (mask & 524288) != 0 ? 0 : maskBeaconId, (mask & 1048576) != 0 ? 0 : maskRssi, (mask & 2097152) != 0 ? 0 : locationDigits, (mask & 4194304) != 0 ? "" : attributeParams, (mask & 8388608) != 0 ? false : updatingBeaconList, (mask & 16777216) != 0 ? "" : lastSdkVersion, (mask & 33554432) != 0 ? 0L : lastGeofenceStartTime, (mask & 67108864) != 0 ? 0 : sendlogErrorCount, (mask & 134217728) != 0 ? "" : appsetId, (mask & 268435456) != 0 ? false : changedExtra, (mask & 536870912) != 0 ? 0L : downloadgroupsExpires, (mask & 1073741824) != 0 ? 0 : contentSendLimitExpires);
    }

    public final int getId() {
        return id;
    }

    public final double getLastLon() {
        return lastLon;
    }

    public final double getLastLat() {
        return lastLat;
    }

    public final double getLastAlt() {
        return lastAlt;
    }

    public final float getLastAccuracy() {
        return lastAccuracy;
    }

    public final long getLocationTime() {
        return locationTime;
    }

    public final int getRangeId() {
        return rangeId;
    }

    public final double getBeaconUpdateLon() {
        return beaconUpdateLon;
    }

    public final double getBeaconUpdateLat() {
        return beaconUpdateLat;
    }

    public final long getLastLocationRequestTime() {
        return lastLocationRequestTime;
    }

    public final long getLastScanStartTime() {
        return lastScanStartTime;
    }

    public final long getLastCheckExitTime() {
        return lastCheckExitTime;
    }

    public final long getLastCheckUserStatusTime() {
        return lastCheckUserStatusTime;
    }

    public final long getLastBeaconListUpdateTime() {
        return lastBeaconListUpdateTime;
    }

    public final int getUserStatus() {
        return userStatus;
    }

    public final int getApikeyAuthorized() {
        return apikeyAuthorized;
    }

    public final float getLastVerticalAccuracy() {
        return lastVerticalAccuracy;
    }

    public final long getLastSendLogsTime() {
        return lastSendLogsTime;
    }

    public final double getLocationDistanceThreshold() {
        return locationDistanceThreshold;
    }

    public final int getMaskBeaconId() {
        return maskBeaconId;
    }

    public final int getMaskRssi() {
        return maskRssi;
    }

    public final int getLocationDigits() {
        return locationDigits;
    }

    public final String getAttributeParams() {
        return attributeParams;
    }

    public final boolean isUpdatingBeaconList() {
        return updatingBeaconList;
    }

    public final String getLastSdkVersion() {
        return lastSdkVersion;
    }

    public final long getLastGeofenceStartTime() {
        return lastGeofenceStartTime;
    }

    public final int getSendlogErrorCount() {
        return sendlogErrorCount;
    }

    public final String getAppsetId() {
        return appsetId;
    }

    public final boolean isChangedExtra() {
        return changedExtra;
    }

    public final long getDownloadgroupsExpires() {
        return downloadgroupsExpires;
    }

    public final int getContentSendLimitExpires() {
        return contentSendLimitExpires;
    }

    /**
     * This and the setters below only assign the field. Nothing here writes to storage, so a
     * change stays in this object until a caller saves it.
     */
    public final void setLocationDistanceThreshold(double value) {
        this.locationDistanceThreshold = value;
    }

    public final void setMaskBeaconId(int value) {
        this.maskBeaconId = value;
    }

    public final void setMaskRssi(int value) {
        this.maskRssi = value;
    }

    public final void setLocationDigits(int value) {
        this.locationDigits = value;
    }

    /**
     * String setters such as this one store null as given; "" appears only through the masked
     * constructor's defaults.
     */
    public final void setAttributeParams(String value) {
        this.attributeParams = value;
    }

    public final void setUserStatus(int value) {
        this.userStatus = value;
    }

    public final void setLastCheckUserStatusTime(long value) {
        this.lastCheckUserStatusTime = value;
    }

    public final void setLastGeofenceStartTime(long value) {
        this.lastGeofenceStartTime = value;
    }

    public final void setLastLon(double value) {
        this.lastLon = value;
    }

    public final void setLastLat(double value) {
        this.lastLat = value;
    }

    public final void setLastAlt(double value) {
        this.lastAlt = value;
    }

    public final void setLastAccuracy(float value) {
        this.lastAccuracy = value;
    }

    public final void setLocationTime(long value) {
        this.locationTime = value;
    }

    public final void setLastVerticalAccuracy(float value) {
        this.lastVerticalAccuracy = value;
    }

    public final void setLastLocationRequestTime(long value) {
        this.lastLocationRequestTime = value;
    }

    public final void setApikeyAuthorized(int value) {
        this.apikeyAuthorized = value;
    }

    public final void setLastSdkVersion(String value) {
        this.lastSdkVersion = value;
    }

    public final void setBeaconUpdateLon(double value) {
        this.beaconUpdateLon = value;
    }

    public final void setBeaconUpdateLat(double value) {
        this.beaconUpdateLat = value;
    }

    public final void setLastBeaconListUpdateTime(long value) {
        this.lastBeaconListUpdateTime = value;
    }

    /**
     * Replaces the count outright; passing 0 clears it.
     */
    public final void setSendlogErrorCount(int value) {
        this.sendlogErrorCount = value;
    }

    public final void setLastSendLogsTime(long value) {
        this.lastSendLogsTime = value;
    }

    public final void setLastScanStartTime(long value) {
        this.lastScanStartTime = value;
    }

    public final void setAppsetId(String value) {
        this.appsetId = value;
    }

    public final void setChangedExtra(boolean value) {
        this.changedExtra = value;
    }

    /**
     * Expects epoch seconds; a millisecond value is 1000 times larger, so 1,000,000 seconds would
     * arrive as 1,000,000,000.
     */
    public final void setDownloadgroupsExpires(long value) {
        this.downloadgroupsExpires = value;
    }

    /**
     * Same unit as setDownloadgroupsExpires, but through an int parameter.
     */
    public final void setContentSendLimitExpires(int value) {
        this.contentSendLimitExpires = value;
    }
}
