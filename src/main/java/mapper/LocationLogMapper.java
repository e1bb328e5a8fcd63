/*
 * Turns one LocationLogRecord into the ContentValues of a LocationLog row. Id 0 marks a new row,
 * and any other id is written as its key.
 */
package mapper;

import android.content.ContentValues;

import entity.LocationLogRecord;

/**
 * The LocationLog columns.
 */
public final class LocationLogMapper {
    public static final LocationLogMapper INSTANCE = new LocationLogMapper();

    private LocationLogMapper() {
    }

    public final ContentValues toContentValues(LocationLogRecord row) {
        ContentValues values = new ContentValues();
        // A new row (id 0) leaves _id to SQLite's autoincrement.
        if (row.getId() != 0) {
            values.put("_id", row.getId());
        }
        values.put("event_kind", row.getEventKind());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("altitude", row.getAltitude());
        // acch and acca are copied under their own names with no conversion. location_date and
        // local_time also go in as the record holds them.
        values.put("acch", row.getAcch());
        values.put("acca", row.getAcca());
        values.put("location_date", row.getLocationDate());
        values.put("local_time", row.getLocalTime());
        values.put("timezone", row.getTimezone());
        values.put("debug", row.getDebug());
        return values;
    }
}
