/*
 * Turns one Beacon into the column-to-value map for a CachedBeacon row. The class keeps no state,
 * so the single Companion instance can be shared by every caller.
 */
package mapper;

import android.content.ContentValues;

import entity.Beacon;

/**
 * The CachedBeacon columns; last_detected is in epoch milliseconds.
 */
public final class BeaconMapper {
    /**
     * The only instance, because the constructor is private; callers reach toContentValues through
     * this field, which holds a BeaconMapper despite its name.
     */
    public static final BeaconMapper Companion = new BeaconMapper();

    private BeaconMapper() {
    }

    public final ContentValues toContentValues(Beacon row) {
        ContentValues values = new ContentValues();
        // A new row (id 0) leaves _id to SQLite's autoincrement.
        if (row.getId() != 0) {
            values.put("_id", row.getId());
        }
        values.put("uuid", row.getUuid());
        values.put("major", row.getMajor());
        values.put("minor", row.getMinor());
        values.put("address", row.getAddress());
        // Written exactly as the entity holds it; this mapper does no unit conversion.
        values.put("last_detected", row.getLastDetected());
        values.put("rssi", row.getRssi());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("altitude", row.getAltitude());
        values.put("accuracy", row.getAccuracy());
        values.put("vertical_accuracy", row.getVerticalAccuracy());
        values.put("timelag", row.getTimelag());
        values.put("detected_distance", row.getDetectedDistance());
        values.put("beacon_id", row.getBeaconId());
        return values;
    }
}
