/*
 * Carries one log entry about a beacon as a value with no setters, so the constructor fixes every
 * field for the object's lifetime. The mask constructor lets callers omit any of its 22 arguments,
 * then hands the result to the full constructor. Each omitted argument takes zero, null, an empty
 * string or the default time zone id. Location, accuracy, altitude and rssi are boxed so that null
 * can mark an absent value, while the primitive ids and counters fall back to 0.
 */
package entity;

import java.util.TimeZone;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A BeaconLog row (dateTime in epoch seconds). The timezone defaults to the device's zone id.
 */
public final class BeaconLogRecord {
    private long id;
    private int logKind;
    private int eventKind;
    private long dateTime;
    private long beaconId;
    private int noticed;
    /**
     * latitude, longitude, both accuracies, altitude and rssi become null rather than 0 when
     * omitted through the mask, so readers must check for null before unboxing.
     */
    private Double latitude;
    private Double longitude;
    private Float accuracyHorizontal;
    private Float accuracyVertical;
    private long timelag;
    private String uuid;
    private int major;
    private int minor;
    private String address;
    private Double altitude;
    /**
     * Holds a zone id string, not an offset. When defaulted it is read from TimeZone.getDefault()
     * at the moment the record is built, so a record built after the default zone changes carries
     * the new id.
     */
    private String timezone;
    private Integer rssi;
    /**
     * groupIds is a single String here, not a list of ids; it is the empty string when omitted.
     */
    private String groupIds;
    private String debug;
    private long wildcardBeaconId;
    private float detectedDistance;

    public BeaconLogRecord(long id, int logKind, int eventKind, long dateTime, long beaconId, int noticed, Double latitude, Double longitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, String uuid, int major, int minor, String address, Double altitude, String timezone, Integer rssi, String groupIds, String debug, long wildcardBeaconId, float detectedDistance) {
        this.id = id;
        this.logKind = logKind;
        this.eventKind = eventKind;
        this.dateTime = dateTime;
        this.beaconId = beaconId;
        this.noticed = noticed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyHorizontal = accuracyHorizontal;
        this.accuracyVertical = accuracyVertical;
        this.timelag = timelag;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.address = address;
        this.altitude = altitude;
        this.timezone = timezone;
        this.rssi = rssi;
        this.groupIds = groupIds;
        this.debug = debug;
        this.wildcardBeaconId = wildcardBeaconId;
        this.detectedDistance = detectedDistance;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public BeaconLogRecord(long id, int logKind, int eventKind, long dateTime, long beaconId, int noticed, Double latitude, Double longitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, String uuid, int major, int minor, String address, Double altitude, String timezone, Integer rssi, String groupIds, String debug, long wildcardBeaconId, float detectedDistance, int mask, DefaultConstructorMarker marker) {
        // The value 65536 selects the time zone default. For example, mask 65536 + 131072 keeps
        // every argument except timezone, set to the current default zone id, and rssi, set to
        // null. Bits above 2097152 match no argument and have no effect.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0 : logKind, (mask & 4) != 0 ? 0 : eventKind, (mask & 8) != 0 ? 0L : dateTime, (mask & 16) != 0 ? 0L : beaconId, (mask & 32) != 0 ? 0 : noticed, (mask & 64) != 0 ? null : latitude, (mask & 128) != 0 ? null : longitude, (mask & 256) != 0 ? null : accuracyHorizontal, (mask & 512) != 0 ? null : accuracyVertical, (mask & 1024) != 0 ? 0L : timelag, (mask & 2048) != 0 ? "" : uuid, (mask & 4096) != 0 ? 0 : major, (mask & 8192) != 0 ? 0 : minor, (mask & 16384) != 0 ? "" : address, (mask & 32768) != 0 ? null : altitude, (mask & 65536) != 0 ? TimeZone.getDefault().getID() : timezone, (mask & 131072) != 0 ? null : rssi, (mask & 262144) != 0 ? "" : groupIds, (mask & 524288) != 0 ? "" : debug, (mask & 1048576) != 0 ? 0L : wildcardBeaconId, (mask & 2097152) != 0 ? 0.0f : detectedDistance);
    }

    public final long getId() {
        return id;
    }

    public final int getLogKind() {
        return logKind;
    }

    public final int getEventKind() {
        return eventKind;
    }

    public final long getDateTime() {
        return dateTime;
    }

    public final long getBeaconId() {
        return beaconId;
    }

    public final int getNoticed() {
        return noticed;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final Double getLongitude() {
        return longitude;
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

    public final String getUuid() {
        return uuid;
    }

    public final int getMajor() {
        return major;
    }

    public final int getMinor() {
        return minor;
    }

    public final String getAddress() {
        return address;
    }

    public final Double getAltitude() {
        return altitude;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final Integer getRssi() {
        return rssi;
    }

    public final String getGroupIds() {
        return groupIds;
    }

    public final String getDebug() {
        return debug;
    }

    public final long getWildcardBeaconId() {
        return wildcardBeaconId;
    }

    public final float getDetectedDistance() {
        return detectedDistance;
    }
}
