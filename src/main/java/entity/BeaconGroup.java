/*
 * Represents one beacon group together with the objects resolved from its id lists: contents,
 * conditional contents and the BeaconContentEntry user groups that belong to it. State is plain
 * mutable fields. The mask constructor supplies zero, empty strings and new empty lists for any
 * skipped argument, then calls the full constructor. Several accessors are second names for the
 * same field. Setters exist only for scalars and the three id lists, so the resolved lists stay
 * fixed to the references given at construction.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A BeaconGroup row with its contents, conditional contents and user groups resolved from the id
 * lists.
 */
public final class BeaconGroup {
    private long id;
    private String name;
    private String type;
    private String extraInfo;
    private List<ContentInfo> contents;
    private List<ContentInfo> conditionalContents;
    /**
     * userGroups is read through three getters (getUserGroups, getEntries, getContentEntries), all
     * returning this same list, so a change made through one is visible through the others.
     */
    private List<BeaconContentEntry> userGroups;
    private List<String> contentIds;
    private List<String> conditionalContentIds;
    /**
     * The id lists and the resolved lists are independent. setUsergroupIds replaces only this list
     * and does not rebuild userGroups, so the two can differ until a new BeaconGroup is built.
     */
    private List<String> userGroupIds;

    public BeaconGroup(long id, String name, String type, String extraInfo, List<ContentInfo> contents, List<ContentInfo> conditionalContents, List<BeaconContentEntry> userGroups, List<String> contentIds, List<String> conditionalContentIds, List<String> userGroupIds) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.extraInfo = extraInfo;
        this.contents = contents;
        this.conditionalContents = conditionalContents;
        this.userGroups = userGroups;
        this.contentIds = contentIds;
        this.conditionalContentIds = conditionalContentIds;
        this.userGroupIds = userGroupIds;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public BeaconGroup(long id, String name, String type, String extraInfo, List<ContentInfo> contents, List<ContentInfo> conditionalContents, List<BeaconContentEntry> userGroups, List<String> contentIds, List<String> conditionalContentIds, List<String> userGroupIds, int mask, DefaultConstructorMarker marker) {
        // Trace: mask 512 alone replaces only userGroupIds with a new ArrayList. Mask 0 passes
        // every argument through unchanged, the same as calling the full constructor.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : type, (mask & 8) != 0 ? "" : extraInfo, (mask & 16) != 0 ? new ArrayList<>() : contents, (mask & 32) != 0 ? new ArrayList<>() : conditionalContents, (mask & 64) != 0 ? new ArrayList<>() : userGroups, (mask & 128) != 0 ? new ArrayList<>() : contentIds, (mask & 256) != 0 ? new ArrayList<>() : conditionalContentIds, (mask & 512) != 0 ? new ArrayList<>() : userGroupIds);
    }

    /**
     * Named for the group but reads id; setGroupId below writes the same field.
     */
    public final long getGroupId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    /**
     * type is exposed only as getGroupType and setGroupType, and nothing here limits which strings
     * it may hold.
     */
    public final String getGroupType() {
        return type;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final List<ContentInfo> getContents() {
        return contents;
    }

    public final List<ContentInfo> getConditionalContents() {
        return conditionalContents;
    }

    public final List<BeaconContentEntry> getUserGroups() {
        return userGroups;
    }

    public final List<BeaconContentEntry> getEntries() {
        return userGroups;
    }

    public final List<BeaconContentEntry> getContentEntries() {
        return userGroups;
    }

    public final List<String> getContentIds() {
        return contentIds;
    }

    public final List<String> getConditionalContentIds() {
        return conditionalContentIds;
    }

    public final List<String> getUsergroupIds() {
        return userGroupIds;
    }

    public final void setGroupId(long value) {
        this.id = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public final void setGroupType(String value) {
        this.type = value;
    }

    public final void setContentIds(List<String> value) {
        this.contentIds = value;
    }

    public final void setConditionalContentIds(List<String> value) {
        this.conditionalContentIds = value;
    }

    public final void setUsergroupIds(List<String> value) {
        this.userGroupIds = value;
    }
}
