/*
 * Holds one user group as the server describes it. Instances are built through Companion.parse
 * from a JSON object and are immutable once constructed. Ids are longs. The content lists stay as
 * unsplit text, so callers needing single ids must split them.
 */
package app.message.model;

import org.json.JSONObject;

import app.http.JsonFields;

/**
 * User group record read from JSON: one user group inside a beacon group, with the content ids as
 * comma-separated strings.
 */
public final class UserGroup {

    /**
     * Named in lower case, so callers reach the parser as UserGroup.companion.parse.
     */
    public static final Companion companion = new Companion();
    private final long id;
    private final long groupId;
    private final String name;
    private final String extraInfo;
    /**
     * Kept as the raw comma-separated text; nothing here splits it, and a missing key leaves it as
     * "".
     */
    private final String contentIds;
    private final String conditionalContentIds;

    public UserGroup(long id, long groupId, String name, String extraInfo, String contentIds, String conditionalContentIds) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.extraInfo = extraInfo;
        this.contentIds = contentIds;
        this.conditionalContentIds = conditionalContentIds;
    }

    public final long getId() {
        return this.id;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final String getContentIds() {
        return this.contentIds;
    }

    public final String getConditionalContentIds() {
        return this.conditionalContentIds;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null for null input.
         */
        public final UserGroup parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            JsonFields.Companion instance = JsonFields.Companion;
            // Mask 4 makes every reader ignore the defaults passed here, so missing ids read as 0
            // and missing strings as "". The id comes from usergroup_id, not from id.
            return new UserGroup(JsonFields.getLong(instance, json, "usergroup_id", 0L, 4, null), JsonFields.getLong(instance, json, "group_id", 0L, 4, null), JsonFields.getString(instance, json, "name", null, 4, null), JsonFields.getString(instance, json, "extra_info", null, 4, null), JsonFields.getString(instance, json, "content_ids", null, 4, null), JsonFields.getString(instance, json, "conditional_content_ids", null, 4, null));
        }
    }
}
