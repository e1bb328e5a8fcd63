/*
 * Flattens a ContentsLogRecord into the ContentValues of one ContentsLog row. A record with id 0
 * gets its key from the database, and any other id is written as the key.
 */
package mapper;

import android.content.ContentValues;

import entity.ContentsLogRecord;

/**
 * The ContentsLog columns.
 */
public final class ContentsLogMapper {
    /**
     * The sole instance; because the constructor is private, this field is the only way to reach
     * toContentValues.
     */
    public static final ContentsLogMapper INSTANCE = new ContentsLogMapper();

    private ContentsLogMapper() {
    }

    public final ContentValues toContentValues(ContentsLogRecord row) {
        ContentValues values = new ContentValues();
        // A new row (id 0) leaves _id to SQLite's autoincrement.
        if (row.getId() != 0) {
            values.put("_id", row.getId());
        }
        values.put("log_category", row.getLogCategory());
        values.put("contents_id", row.getContentsId());
        values.put("beacon_id", row.getBeaconId());
        values.put("group_id", row.getGroupId());
        values.put("usergroup_id", row.getUsergroupId());
        // Stored as the record holds it, with no unit or timezone conversion; the timezone is kept
        // in a separate column beside it.
        values.put("detected_time", row.getDetectedTime());
        values.put("timezone", row.getTimezone());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("altitude", row.getAltitude());
        values.put("accuracy_horizontal", row.getAccuracyHorizontal());
        values.put("accuracy_vertical", row.getAccuracyVertical());
        values.put("timelag", row.getTimelag());
        values.put("battery_level", row.getBatteryLevel());
        return values;
    }
}
