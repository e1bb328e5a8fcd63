/*
 * Turns a BeaconContentEntry into the ContentValues of a UserGroup row and flattens its two id
 * lists into text.
 */
package mapper;

import android.content.ContentValues;
import android.text.TextUtils;

import entity.BeaconContentEntry;

/**
 * The UserGroup columns, keyed by _id and group_id; the id lists are stored comma-joined.
 */
public final class UserGroupMapper {
    public static final UserGroupMapper INSTANCE = new UserGroupMapper();

    private UserGroupMapper() {
    }

    public final ContentValues toContentValues(BeaconContentEntry row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getId());
        values.put("name", row.getName());
        values.put("extra_info", row.getExtraInfo());
        values.put("group_id", row.getGroupId());
        // TextUtils.join puts a comma between the items' string forms, so ids 3, 8 and 12 give
        // "3,8,12". An empty list gives an empty string, not null.
        values.put("content_id_list", TextUtils.join(",", row.getContentIds()));
        values.put("conditional_content_id_list", TextUtils.join(",", row.getConditionalContentIds()));
        return values;
    }
}
