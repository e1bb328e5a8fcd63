/*
 * Describes one geofence as a mutable value: centre coordinates, altitude, radius, two boolean
 * state flags, priority and target values. It also holds its group ids as a string alongside the
 * BeaconGroup objects resolved from them. The mask constructor supplies zero, false, empty strings
 * or a new empty list for each omitted argument and delegates to the full constructor. The flags
 * are read through isEnter and isExit but written through setProximity and setLastDetected, so
 * reader and writer names differ for the same field.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A GeofenceInfo row (the radius lives in the address column). proximity is true while the device is
 * inside (isEnter), lastDetected once it has left again (isExit); a row with proximity false is
 * replaced by the next geofence list.
 */
public final class GeofenceInfo {
    private long id;
    private String name;
    private double longitude;
    private double latitude;
    private double altitude;
    private double radius;
    /**
     * Each flag is set on its own through its setter; the class enforces no relation between the
     * two values.
     */
    private boolean proximity;
    private boolean lastDetected;
    /**
     * priority and targetBeacon are longs here, unlike the int fields of the same names in
     * DetectedBeacon, so values moving between the two types need conversion.
     */
    private long priority;
    private long targetBeacon;
    /**
     * setGroups takes a String and writes groupIds, not the groups list. groups has no setter and
     * stays the list given to the constructor.
     */
    private String groupIds;
    private List<BeaconGroup> groups;

    public GeofenceInfo(long id, String name, double longitude, double latitude, double altitude, double radius, boolean proximity, boolean lastDetected, long priority, long targetBeacon, String groupIds, List<BeaconGroup> groups) {
        this.id = id;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.radius = radius;
        this.proximity = proximity;
        this.lastDetected = lastDetected;
        this.priority = priority;
        this.targetBeacon = targetBeacon;
        this.groupIds = groupIds;
        this.groups = groups;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public GeofenceInfo(long id, String name, double longitude, double latitude, double altitude, double radius, boolean proximity, boolean lastDetected, long priority, long targetBeacon, String groupIds, List<BeaconGroup> groups, int mask, DefaultConstructorMarker marker) {
        // Example: mask 32 + 2048 gives radius 0.0 and makes groups a new empty ArrayList, with
        // all other arguments kept as given.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? 0.0 : longitude, (mask & 8) != 0 ? 0.0 : latitude, (mask & 16) != 0 ? 0.0 : altitude, (mask & 32) != 0 ? 0.0 : radius, (mask & 64) != 0 ? false : proximity, (mask & 128) != 0 ? false : lastDetected, (mask & 256) != 0 ? 0L : priority, (mask & 512) != 0 ? 0L : targetBeacon, (mask & 1024) != 0 ? "" : groupIds, (mask & 2048) != 0 ? new ArrayList<>() : groups);
    }

    /**
     * getGeofenceId and setGeofenceId read and write id; there is no getter named getId.
     */
    public final long getGeofenceId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final double getRadius() {
        return radius;
    }

    public final boolean isEnter() {
        return proximity;
    }

    public final boolean isExit() {
        return lastDetected;
    }

    public final long getPriority() {
        return priority;
    }

    public final long getTargetBeacon() {
        return targetBeacon;
    }

    public final String getGroupIds() {
        return groupIds;
    }

    public final List<BeaconGroup> getGroups() {
        return groups;
    }

    public final List<BeaconGroup> getBeaconGroups() {
        return groups;
    }

    public final void setGeofenceId(long value) {
        this.id = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setLatitude(double value) {
        this.latitude = value;
    }

    public final void setLongitude(double value) {
        this.longitude = value;
    }

    public final void setAltitude(double value) {
        this.altitude = value;
    }

    public final void setRadius(double value) {
        this.radius = value;
    }

    public final void setGroups(String value) {
        this.groupIds = value;
    }

    public final void setProximity(boolean value) {
        this.proximity = value;
    }

    public final void setLastDetected(boolean value) {
        this.lastDetected = value;
    }

    public final void setPriority(long value) {
        this.priority = value;
    }

    public final void setTargetBeacon(long value) {
        this.targetBeacon = value;
    }
}
