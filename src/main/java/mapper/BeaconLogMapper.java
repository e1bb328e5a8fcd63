/*
 * Turns one BeaconLogRecord into ContentValues, one key per BeaconLog column, through the single
 * INSTANCE. Each getter's value is copied as is. event_kind and log_kind take the BeaconEvent and
 * BeaconTargetType ints, as those enums note.
 */
package mapper;

import android.content.ContentValues;

import entity.BeaconLogRecord;

/**
 * The BeaconLog columns.
 */
public final class BeaconLogMapper {
    public static final BeaconLogMapper INSTANCE = new BeaconLogMapper();

    private BeaconLogMapper() {
    }

    public final ContentValues toContentValues(BeaconLogRecord row) {
        ContentValues values = new ContentValues();
        // A new row (id 0) leaves _id to SQLite's autoincrement.
        if (row.getId() != 0) {
            values.put("_id", row.getId());
        }
        // Every column except _id is always present, so an update with these values overwrites all
        // of them, debug and timezone included, even with null.
        values.put("log_kind", row.getLogKind());
        values.put("event_kind", row.getEventKind());
        values.put("date_time", row.getDateTime());
        values.put("beacon_id", row.getBeaconId());
        values.put("noticed", row.getNoticed());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("accuracy_horizontal", row.getAccuracyHorizontal());
        values.put("accuracy_vertical", row.getAccuracyVertical());
        values.put("timelag", row.getTimelag());
        values.put("uuid", row.getUuid());
        values.put("major", row.getMajor());
        values.put("minor", row.getMinor());
        values.put("address", row.getAddress());
        values.put("altitude", row.getAltitude());
        values.put("timezone", row.getTimezone());
        values.put("rssi", row.getRssi());
        values.put("group_ids", row.getGroupIds());
        values.put("debug", row.getDebug());
        values.put("wildcard_beacon_id", row.getWildcardBeaconId());
        // The keys must match the BeaconLog column names exactly; with a misspelt key the insert
        // fails.
        values.put("detected_distance", row.getDetectedDistance());
        return values;
    }
}
