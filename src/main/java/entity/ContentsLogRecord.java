/*
 * Records one content log entry linking a content id to the beacon, group and user group it came
 * from. It also stores the detection time, time zone, location, accuracy, time lag and battery
 * level. There are no setters, so the constructors fix every field. The mask constructor
 * substitutes 0, null or the current default time zone id for each omitted argument before
 * delegating.
 */
package entity;

import java.util.TimeZone;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A ContentsLog row (detectedTime in epoch seconds). The timezone defaults to the device's zone id.
 */
public final class ContentsLogRecord {
    private long id;
    private int logCategory;
    private long contentsId;
    private long beaconId;
    private long groupId;
    /**
     * The id fields are plain longs that become 0 when omitted, so an omitted id cannot be told
     * apart from an explicit 0.
     */
    private long usergroupId;
    private long detectedTime;
    /**
     * When defaulted it is taken from TimeZone.getDefault().getID() at construction, so it
     * reflects the zone at the time the record was created, not when it is read.
     */
    private String timezone;
    /**
     * Location and accuracy fields are boxed and default to null. batteryLevel is a primitive
     * float defaulting to 0.0f, so an omitted reading cannot be told apart from a reading of 0.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float accuracyHorizontal;
    private Float accuracyVertical;
    private long timelag;
    private float batteryLevel;

    public ContentsLogRecord(long id, int logCategory, long contentsId, long beaconId, long groupId, long usergroupId, long detectedTime, String timezone, Double latitude, Double longitude, Double altitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, float batteryLevel) {
        this.id = id;
        this.logCategory = logCategory;
        this.contentsId = contentsId;
        this.beaconId = beaconId;
        this.groupId = groupId;
        this.usergroupId = usergroupId;
        this.detectedTime = detectedTime;
        this.timezone = timezone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracyHorizontal = accuracyHorizontal;
        this.accuracyVertical = accuracyVertical;
        this.timelag = timelag;
        this.batteryLevel = batteryLevel;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public ContentsLogRecord(long id, int logCategory, long contentsId, long beaconId, long groupId, long usergroupId, long detectedTime, String timezone, Double latitude, Double longitude, Double altitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, float batteryLevel, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 + 128 leaves id as 0 and timezone as the current default zone id. With
        // mask 0 this behaves exactly like the full constructor.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0 : logCategory, (mask & 4) != 0 ? 0L : contentsId, (mask & 8) != 0 ? 0L : beaconId, (mask & 16) != 0 ? 0L : groupId, (mask & 32) != 0 ? 0L : usergroupId, (mask & 64) != 0 ? 0L : detectedTime, (mask & 128) != 0 ? TimeZone.getDefault().getID() : timezone, (mask & 256) != 0 ? null : latitude, (mask & 512) != 0 ? null : longitude, (mask & 1024) != 0 ? null : altitude, (mask & 2048) != 0 ? null : accuracyHorizontal, (mask & 4096) != 0 ? null : accuracyVertical, (mask & 8192) != 0 ? 0L : timelag, (mask & 16384) != 0 ? 0.0f : batteryLevel);
    }

    public final long getId() {
        return id;
    }

    public final int getLogCategory() {
        return logCategory;
    }

    public final long getContentsId() {
        return contentsId;
    }

    public final long getBeaconId() {
        return beaconId;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final long getUsergroupId() {
        return usergroupId;
    }

    public final long getDetectedTime() {
        return detectedTime;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final Double getAltitude() {
        return altitude;
    }

    public final Float getAccuracyHorizontal() {
        return accuracyHorizontal;
    }

    public final Float getAccuracyVertical() {
        return accuracyVertical;
    }

    public final long getTimelag() {
        return timelag;
    }

    public final float getBatteryLevel() {
        return batteryLevel;
    }
}
