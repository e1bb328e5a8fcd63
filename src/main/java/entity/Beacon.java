/*
 * A mutable record of one beacon sighting: the beacon's identifiers, its signal, the stored
 * location and its accuracy. Every field but id has a setter, so one instance can be filled in one
 * field at a time. major, minor, lastDetected, rssi and the three coordinates are boxed and can be
 * null. accuracy, verticalAccuracy, timelag, detectedDistance and beaconId are primitives that
 * default to 0.
 */
package entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A CachedBeacon row: a beacon seen recently (lastDetected in epoch milliseconds), with the location
 * and accuracy at the sighting; beaconId is 0 until the beacon is known to the server.
 */
public final class Beacon {
    /**
     * Row id. No setter, so it keeps its constructed value.
     */
    private long id;
    private String uuid;
    /**
     * Boxed Integer. The mask default is null, which is distinct from a real 0.
     */
    private Integer major;
    private Integer minor;
    private String address;
    /**
     * Epoch milliseconds. Boxed, so it is null under the mask defaults rather than 0.
     */
    private Long lastDetected;
    private Integer rssi;
    /**
     * The coordinates default to null while accuracy defaults to 0.0f. Check a coordinate for null
     * rather than reading the accuracy.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    /**
     * A float, the same type Location.getAccuracy returns.
     */
    private float accuracy;
    private float verticalAccuracy;
    private long timelag;
    private float detectedDistance;
    /**
     * Stays 0, the mask default, until something sets the server's id for the beacon.
     */
    private long beaconId;

    /**
     * Stores every argument as given, including null boxed values, with no checks.
     */
    public Beacon(long id, String uuid, Integer major, Integer minor, String address, Long lastDetected, Integer rssi, Double latitude, Double longitude, Double altitude, float accuracy, float verticalAccuracy, long timelag, float detectedDistance, long beaconId) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.address = address;
        this.lastDetected = lastDetected;
        this.rssi = rssi;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.timelag = timelag;
        this.detectedDistance = detectedDistance;
        this.beaconId = beaconId;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public Beacon(long id, String uuid, Integer major, Integer minor, String address, Long lastDetected, Integer rssi, Double latitude, Double longitude, Double altitude, float accuracy, float verticalAccuracy, long timelag, float detectedDistance, long beaconId, int mask, DefaultConstructorMarker marker) {
        // Example: mask 32736 (bits 5 to 14) keeps id, uuid, major, minor and address. It resets
        // lastDetected, rssi and the coordinates to null and the float and long fields to 0. uuid
        // and address default to an empty string, not null.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : uuid, (mask & 4) != 0 ? null : major, (mask & 8) != 0 ? null : minor, (mask & 16) != 0 ? "" : address, (mask & 32) != 0 ? null : lastDetected, (mask & 64) != 0 ? null : rssi, (mask & 128) != 0 ? null : latitude, (mask & 256) != 0 ? null : longitude, (mask & 512) != 0 ? null : altitude, (mask & 1024) != 0 ? 0.0f : accuracy, (mask & 2048) != 0 ? 0.0f : verticalAccuracy, (mask & 4096) != 0 ? 0L : timelag, (mask & 8192) != 0 ? 0.0f : detectedDistance, (mask & 16384) != 0 ? 0L : beaconId);
    }

    public final long getId() {
        return id;
    }

    public final String getUuid() {
        return uuid;
    }

    /**
     * Returns the boxed value. A caller that unboxes a null major gets NullPointerException, and
     * the same holds for minor, lastDetected, rssi and the coordinates.
     */
    public final Integer getMajor() {
        return major;
    }

    public final Integer getMinor() {
        return minor;
    }

    public final String getAddress() {
        return address;
    }

    public final Long getLastDetected() {
        return lastDetected;
    }

    public final Integer getRssi() {
        return rssi;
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

    public final float getAccuracy() {
        return accuracy;
    }

    public final float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public final long getTimelag() {
        return timelag;
    }

    public final float getDetectedDistance() {
        return detectedDistance;
    }

    public final long getBeaconId() {
        return beaconId;
    }

    public final void setUuid(String value) {
        this.uuid = value;
    }

    public final void setMajor(Integer value) {
        this.major = value;
    }

    public final void setMinor(Integer value) {
        this.minor = value;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    public final void setLastDetected(Long value) {
        this.lastDetected = value;
    }

    public final void setRssi(Integer value) {
        this.rssi = value;
    }

    public final void setLatitude(Double value) {
        this.latitude = value;
    }

    public final void setLongitude(Double value) {
        this.longitude = value;
    }

    public final void setAltitude(Double value) {
        this.altitude = value;
    }

    public final void setAccuracy(float value) {
        this.accuracy = value;
    }

    public final void setVerticalAccuracy(float value) {
        this.verticalAccuracy = value;
    }

    public final void setTimelag(long value) {
        this.timelag = value;
    }

    public final void setDetectedDistance(float value) {
        this.detectedDistance = value;
    }

    /**
     * A non-zero value marks the beacon as known to the server, following the class comment.
     * Setting 0 makes it unknown again.
     */
    public final void setBeaconId(long value) {
        this.beaconId = value;
    }
}
