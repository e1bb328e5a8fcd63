/*
 * Holds one beacon entry as a mutable value. It stores identity (id, wildcardId, uuid, major,
 * minor), location, address, proximity, priority and flags, plus the group ids as one string and
 * the BeaconGroup objects resolved from them. The mask constructor fills skipped arguments with
 * zeros, empty strings, false, null for lastDetected and a new empty list for groups, then
 * delegates to the full constructor. Nearly every field has a setter. Several getters and setters
 * are second names for the same field, so each value has one storage slot whatever name reaches
 * it.
 */
package entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A TargetBeaconInfo row: a beacon the server listed (id is the beacon id), with its groups resolved
 * from groupIds. lastDetected is null for a beacon never seen.
 */
public final class DetectedBeacon {
    /**
     * id is reached through getId, getBeaconId and setBeaconId, and all three touch this one
     * field.
     */
    private long id;
    private long wildcardId;
    private String name;
    private String uuid;
    private int major;
    private int minor;
    private double longitude;
    private double latitude;
    private double altitude;
    private String address;
    /**
     * proximity, priority, targetBeacon and contentPopupNg are plain ints with no range check, and
     * nothing in this class interprets their values.
     */
    private int proximity;
    /**
     * The only nullable field. The Date reference is stored and returned as is, so a caller that
     * mutates the returned Date changes this beacon's value too.
     */
    private Date lastDetected;
    private int priority;
    private int targetBeacon;
    /**
     * Written by setIsPopupNg; there is no setter named after the field itself.
     */
    private int contentPopupNg;
    /**
     * groupIds and groups are set independently. setGroupIds does not rebuild groups and setGroups
     * does not update groupIds, so callers that change one must keep the other in step.
     */
    private String groupIds;
    private List<BeaconGroup> groups;
    /**
     * Kept as an unparsed string, empty when omitted; nothing here checks that it holds JSON.
     */
    private String attributesJson;
    /**
     * Both flags default to false when omitted and are read through isWildcardDetected and
     * isDownloadGroupBeacon.
     */
    private boolean wildcardDetected;
    private boolean downloadGroupBeacon;

    public DetectedBeacon(long id, long wildcardId, String name, String uuid, int major, int minor, double longitude, double latitude, double altitude, String address, int proximity, Date lastDetected, int priority, int targetBeacon, int contentPopupNg, String groupIds, List<BeaconGroup> groups, String attributesJson, boolean wildcardDetected, boolean downloadGroupBeacon) {
        this.id = id;
        this.wildcardId = wildcardId;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.address = address;
        this.proximity = proximity;
        this.lastDetected = lastDetected;
        this.priority = priority;
        this.targetBeacon = targetBeacon;
        this.contentPopupNg = contentPopupNg;
        this.groupIds = groupIds;
        this.groups = groups;
        this.attributesJson = attributesJson;
        this.wildcardDetected = wildcardDetected;
        this.downloadGroupBeacon = downloadGroupBeacon;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public DetectedBeacon(long id, long wildcardId, String name, String uuid, int major, int minor, double longitude, double latitude, double altitude, String address, int proximity, Date lastDetected, int priority, int targetBeacon, int contentPopupNg, String groupIds, List<BeaconGroup> groups, String attributesJson, boolean wildcardDetected, boolean downloadGroupBeacon, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2048 + 65536 sets lastDetected to null and groups to a new empty
        // ArrayList. Because the list is created per call, two beacons built this way never share
        // a groups list.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? 0L : wildcardId, (mask & 4) != 0 ? "" : name, (mask & 8) != 0 ? "" : uuid, (mask & 16) != 0 ? 0 : major, (mask & 32) != 0 ? 0 : minor, (mask & 64) != 0 ? 0.0 : longitude, (mask & 128) != 0 ? 0.0 : latitude, (mask & 256) != 0 ? 0.0 : altitude, (mask & 512) != 0 ? "" : address, (mask & 1024) != 0 ? 0 : proximity, (mask & 2048) != 0 ? null : lastDetected, (mask & 4096) != 0 ? 0 : priority, (mask & 8192) != 0 ? 0 : targetBeacon, (mask & 16384) != 0 ? 0 : contentPopupNg, (mask & 32768) != 0 ? "" : groupIds, (mask & 65536) != 0 ? new ArrayList<>() : groups, (mask & 131072) != 0 ? "" : attributesJson, (mask & 262144) != 0 ? false : wildcardDetected, (mask & 524288) != 0 ? false : downloadGroupBeacon);
    }

    public final long getId() {
        return id;
    }

    public final long getWildcardId() {
        return wildcardId;
    }

    public final String getName() {
        return name;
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

    public final double getLongitude() {
        return longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final String getAddress() {
        return address;
    }

    public final int getProximity() {
        return proximity;
    }

    public final Date getLastDetected() {
        return lastDetected;
    }

    public final int getPriority() {
        return priority;
    }

    public final int getTargetBeacon() {
        return targetBeacon;
    }

    public final int getContentPopupNg() {
        return contentPopupNg;
    }

    public final String getGroupIds() {
        return groupIds;
    }

    public final List<BeaconGroup> getGroups() {
        return groups;
    }

    public final String getAttributesJson() {
        return attributesJson;
    }

    public final boolean isWildcardDetected() {
        return wildcardDetected;
    }

    public final boolean isDownloadGroupBeacon() {
        return downloadGroupBeacon;
    }

    public final long getBeaconId() {
        return id;
    }

    /**
     * getBeaconGroups returns the same list as getGroups, and getLastDetectedAt below returns the
     * same Date as getLastDetected.
     */
    public final List<BeaconGroup> getBeaconGroups() {
        return groups;
    }

    public final Date getLastDetectedAt() {
        return lastDetected;
    }

    public final void setBeaconId(long value) {
        this.id = value;
    }

    public final void setIsPopupNg(int value) {
        this.contentPopupNg = value;
    }

    public final void setWildcardId(long value) {
        this.wildcardId = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setUuid(String value) {
        this.uuid = value;
    }

    public final void setMajor(int value) {
        this.major = value;
    }

    public final void setMinor(int value) {
        this.minor = value;
    }

    public final void setLongitude(double value) {
        this.longitude = value;
    }

    public final void setLatitude(double value) {
        this.latitude = value;
    }

    public final void setAltitude(double value) {
        this.altitude = value;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    public final void setProximity(int value) {
        this.proximity = value;
    }

    public final void setLastDetected(Date value) {
        this.lastDetected = value;
    }

    public final void setPriority(int value) {
        this.priority = value;
    }

    public final void setTargetBeacon(int value) {
        this.targetBeacon = value;
    }

    public final void setGroupIds(String value) {
        this.groupIds = value;
    }

    public final void setGroups(List<BeaconGroup> value) {
        this.groups = value;
    }

    public final void setAttributesJson(String value) {
        this.attributesJson = value;
    }

    public final void setWildcardDetected(boolean value) {
        this.wildcardDetected = value;
    }

    public final void setDownloadGroupBeacon(boolean value) {
        this.downloadGroupBeacon = value;
    }
}
