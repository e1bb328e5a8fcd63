/*
 * Turns one BeaconGroup into ContentValues for an insert or update, with one key per column.
 * INSTANCE is the only object, since the constructor is private.
 */
package mapper;

import android.content.ContentValues;
import android.text.TextUtils;

import entity.BeaconGroup;

/**
 * The BeaconGroup columns, _id being the group id; the id lists are stored comma-joined.
 */
public final class BeaconGroupMapper {
    public static final BeaconGroupMapper INSTANCE = new BeaconGroupMapper();

    private BeaconGroupMapper() {
    }

    public final ContentValues toContentValues(BeaconGroup row) {
        ContentValues values = new ContentValues();
        // Always written, unlike the id in BeaconLogMapper, so the row keeps the group's own id.
        values.put("_id", row.getGroupId());
        values.put("name", row.getName());
        values.put("type", row.getGroupType());
        values.put("extra_info", row.getExtraInfo());
        // Example: ids [3, 7] become "3,7", and an empty list becomes "".
        values.put("content_id_list", TextUtils.join(",", row.getContentIds()));
        values.put("usergroup_id_list", TextUtils.join(",", row.getUsergroupIds()));
        values.put("conditional_content_id_list", TextUtils.join(",", row.getConditionalContentIds()));
        return values;
    }
}
