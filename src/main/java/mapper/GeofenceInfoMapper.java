/*
 * Builds the ContentValues of one GeofenceInfo row from a GeofenceInfo, keyed by the geofence id.
 * The columns keep beacon-table names, so the mapping below, not the column names, tells what each
 * column holds.
 */
package mapper;

import android.content.ContentValues;

import entity.GeofenceInfo;

/**
 * The GeofenceInfo columns, _id being the geofence id; the address column holds the radius, and
 * proximity and last_detected the enter and exit flags.
 */
public final class GeofenceInfoMapper {
    public static final GeofenceInfoMapper INSTANCE = new GeofenceInfoMapper();

    private GeofenceInfoMapper() {
    }

    public final ContentValues toContentValues(GeofenceInfo row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getGeofenceId());
        values.put("name", row.getName());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("altitude", row.getAltitude());
        values.put("address", row.getRadius());
        // Enter and exit are kept as two separate flags. After an ENTER, RegionMonitor passes
        // enter true and exit false to updateGeofence, and after an EXIT it passes the reverse.
        values.put("proximity", row.isEnter());
        values.put("last_detected", row.isExit());
        values.put("priority", row.getPriority());
        values.put("target_beacon", row.getTargetBeacon());
        values.put("group_ids", row.getGroupIds());
        return values;
    }
}
