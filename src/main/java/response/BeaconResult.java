/*
 * Immutable holder for the server's reply about one wildcard beacon: the beacon's own fields plus
 * the contents, user groups and groups that arrive with it. It only stores what the constructor
 * got and returns it. The lists are kept as passed, not copied, so later changes to them show
 * through the getters.
 */
package response;

import java.util.List;

import app.message.model.Content;
import app.message.model.Group;
import app.message.model.UserGroup;

/**
 * The server's answer for a wildcard beacon: the beacon it stands for (groupIds comma-separated)
 * and the contents, user groups and groups that come with it.
 */
public final class BeaconResult {
    private final long beaconId;
    private final String name;
    /**
     * Kept as one comma-separated string as received; nothing here splits it.
     */
    private final String groupIds;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    /**
     * proximity and attributesJson are passed on raw; nothing here checks the number or parses the
     * JSON.
     */
    private final int proximity;
    private final String attributesJson;
    private final List<Content> contents;
    private final List<UserGroup> userGroups;
    /**
     * Group and UserGroup arrive as two separate lists of different types, and each getter returns
     * its own list.
     */
    private final List<Group> beaconGroups;

    public BeaconResult(long beaconId, String name, String groupIds, double latitude, double longitude, double altitude, int proximity, String attributesJson, List<Content> contents, List<UserGroup> userGroups, List<Group> beaconGroups) {
        this.beaconId = beaconId;
        this.name = name;
        this.groupIds = groupIds;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.proximity = proximity;
        this.attributesJson = attributesJson;
        this.contents = contents;
        this.userGroups = userGroups;
        this.beaconGroups = beaconGroups;
    }

    public final long getBeaconId() {
        return beaconId;
    }

    public final String getName() {
        return name;
    }

    public final String getGroupIds() {
        return groupIds;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final int getProximity() {
        return proximity;
    }

    public final String getAttributesJson() {
        return attributesJson;
    }

    public final List<Content> getContents() {
        return contents;
    }

    public final List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public final List<Group> getBeaconGroups() {
        return beaconGroups;
    }
}
