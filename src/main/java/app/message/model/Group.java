/*
 * Group models one group record read from JSON: a numeric id, a name, an int type, an extra-info
 * string, and three id lists kept as raw strings. The companion's fromJson reads each key through
 * the JsonFields helpers and calls the constructor. That constructor rejects null strings, so a
 * null from any helper makes fromJson return null. Instances are immutable, and equals and
 * hashCode cover all seven fields.
 */
package app.message.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.http.JsonFields;

public final class Group {

    @NotNull
    public static final Companion companion = new Companion(null);
    private final long groupId;

    @NotNull
    private final String name;
    private final int groupType;

    @NotNull
    private final String extraInfo;

    /**
     * Stored exactly as received from "content_ids"; no splitting or parsing into ids happens in
     * this class.
     */
    @NotNull
    private final String contentIds;

    /**
     * Same raw-string handling as contentIds, read from "conditional_content_ids".
     */
    @NotNull
    private final String conditionalContentIds;

    /**
     * Raw string from "usergroup_ids", returned unchanged by getUsergroupIds.
     */
    @NotNull
    private final String usergroupIds;

    /**
     * All five String parameters must be non-null, or the check throws before any field is set.
     */
    public Group(long groupId, @NotNull String name, int groupType, @NotNull String extraInfo, @NotNull String contentIds, @NotNull String conditionalContentIds, @NotNull String usergroupIds) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
        Intrinsics.checkNotNullParameter(contentIds, "contentIds");
        Intrinsics.checkNotNullParameter(conditionalContentIds, "conditionalContentIds");
        Intrinsics.checkNotNullParameter(usergroupIds, "usergroupIds");
        this.groupId = groupId;
        this.name = name;
        this.groupType = groupType;
        this.extraInfo = extraInfo;
        this.contentIds = contentIds;
        this.conditionalContentIds = conditionalContentIds;
        this.usergroupIds = usergroupIds;
    }

    @NotNull
    public final String getConditionalContentIds() {
        return this.conditionalContentIds;
    }

    @NotNull
    public final String getContentIds() {
        return this.contentIds;
    }

    @NotNull
    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final int getGroupType() {
        return this.groupType;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Group)) {
            return false;
        }
        Group group = (Group) obj;
        // The id and type are compared as primitives and the strings by value. Two groups with the
        // same id but different names are therefore not equal.
        if (this.groupId != group.groupId || !Intrinsics.areEqual(this.name, group.name) || this.groupType != group.groupType || !Intrinsics.areEqual(this.extraInfo, group.extraInfo) || !Intrinsics.areEqual(this.contentIds, group.contentIds) || !Intrinsics.areEqual(this.conditionalContentIds, group.conditionalContentIds) || !Intrinsics.areEqual(this.usergroupIds, group.usergroupIds)) {
            return false;
        }
        return true;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getUsergroupIds() {
        return this.usergroupIds;
    }

    public int hashCode() {
        // Hashes the fields in declaration order with factor 31, matching the fields that equals
        // compares.
        return (((((((((((Long.hashCode(this.groupId) * 31) + this.name.hashCode()) * 31) + this.groupType) * 31) + this.extraInfo.hashCode()) * 31) + this.contentIds.hashCode()) * 31) + this.conditionalContentIds.hashCode()) * 31) + this.usergroupIds.hashCode();
    }

    @NotNull
    public String toString() {
        return "Group(groupId=" + this.groupId + ", name=" + this.name + ", groupType=" + this.groupType + ", extraInfo=" + this.extraInfo + ", contentIds=" + this.contentIds + ", conditionalContentIds=" + this.conditionalContentIds + ", usergroupIds=" + this.usergroupIds + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null when the input is null or when reading or construction throws. The stack
         * trace is printed and the exception goes no further.
         */
        @Nullable
        public final Group fromJson(@Nullable JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                JsonFields.Companion instance = JsonFields.Companion;
                // Arguments follow the constructor order: group_id, name, group_type, extra_info,
                // content_ids, conditional_content_ids, usergroup_ids.
                return new Group(JsonFields.Companion.optLong(instance, json, "group_id", 0L, 4, null), JsonFields.Companion.optString(instance, json, "name", null, 4, null), JsonFields.Companion.optInt(instance, json, "group_type", 0, 4, null), JsonFields.Companion.optString(instance, json, "extra_info", null, 4, null), JsonFields.Companion.optString(instance, json, "content_ids", null, 4, null), JsonFields.Companion.optString(instance, json, "conditional_content_ids", null, 4, null), JsonFields.Companion.optString(instance, json, "usergroup_ids", null, 4, null));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
