/*
 * Holds one user group of a beacon group as a mutable value: its own id, name and extra info, the
 * id of the group that owns it, and two pairs of lists. Each pair is an id list plus the
 * ContentInfo objects resolved from it. Callers either pass every field to the full constructor or
 * use the mask constructor. That constructor fills skipped fields with zero, empty strings and
 * fresh empty lists, then delegates. Only the scalar fields and the id lists have setters, so the
 * resolved content lists keep whatever list reference the constructor received.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A UserGroup row: a user group inside the beacon group groupId, with its contents resolved from
 * the id lists.
 */
public final class BeaconContentEntry {
    private long id;
    private String name;
    private String extraInfo;
    private long groupId;
    /**
     * Resolved lists are stored as the very reference passed in, so adding to the list returned by
     * getContents changes this entry. There is no setter for either resolved list, so only the
     * constructor chooses them.
     */
    private List<ContentInfo> contents;
    private List<ContentInfo> conditionalContents;
    private List<String> contentIds;
    private List<String> conditionalContentIds;

    public BeaconContentEntry(long id, String name, String extraInfo, long groupId, List<ContentInfo> contents, List<ContentInfo> conditionalContents, List<String> contentIds, List<String> conditionalContentIds) {
        this.id = id;
        this.name = name;
        this.extraInfo = extraInfo;
        this.groupId = groupId;
        this.contents = contents;
        this.conditionalContents = conditionalContents;
        this.contentIds = contentIds;
        this.conditionalContentIds = conditionalContentIds;
    }

    // A set bit i of mask takes the default for argument i (the Kotlin default-argument form).
    public BeaconContentEntry(long id, String name, String extraInfo, long groupId, List<ContentInfo> contents, List<ContentInfo> conditionalContents, List<String> contentIds, List<String> conditionalContentIds, int mask, DefaultConstructorMarker marker) {
        // Example: mask 80 (16 + 64) gives contents and contentIds new empty ArrayLists while
        // every other argument passes through. Each defaulted list is a separate new instance,
        // never shared between entries.
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : extraInfo, (mask & 8) != 0 ? 0L : groupId, (mask & 16) != 0 ? new ArrayList<>() : contents, (mask & 32) != 0 ? new ArrayList<>() : conditionalContents, (mask & 64) != 0 ? new ArrayList<>() : contentIds, (mask & 128) != 0 ? new ArrayList<>() : conditionalContentIds);
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final List<ContentInfo> getContents() {
        return contents;
    }

    public final List<ContentInfo> getConditionalContents() {
        return conditionalContents;
    }

    public final List<String> getContentIds() {
        return contentIds;
    }

    public final List<String> getConditionalContentIds() {
        return conditionalContentIds;
    }

    /**
     * Returns the same id as getId; both names read one field, so setId changes what both return.
     */
    public final long getUserGroupId() {
        return id;
    }

    public final void setId(long value) {
        this.id = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public final void setGroupId(long value) {
        this.groupId = value;
    }

    public final void setContentIds(List<String> value) {
        this.contentIds = value;
    }

    public final void setConditionalContentIds(List<String> value) {
        this.conditionalContentIds = value;
    }
}
