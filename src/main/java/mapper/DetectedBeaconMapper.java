/*
 * Maps a DetectedBeacon to the ContentValues of its TargetBeaconInfo row, keyed by the beacon id.
 * The only value it converts is last_detected, which goes from a Date to whole epoch seconds.
 */
package mapper;

import android.content.ContentValues;

import entity.DetectedBeacon;

/**
 * The TargetBeaconInfo columns, _id being the beacon id. last_detected is in epoch seconds, and 0
 * for a beacon never seen, so that deleteNonDetectedBeacons purges it like one not seen for a day.
 */
public final class DetectedBeaconMapper {
    public static final DetectedBeaconMapper INSTANCE = new DetectedBeaconMapper();

    private DetectedBeaconMapper() {
    }

    public final ContentValues toContentValues(DetectedBeacon row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getId());
        values.put("wildcard_id", row.getWildcardId());
        values.put("name", row.getName());
        values.put("uuid", row.getUuid());
        values.put("major", row.getMajor());
        values.put("minor", row.getMinor());
        values.put("latitude", row.getLatitude());
        values.put("longitude", row.getLongitude());
        values.put("altitude", row.getAltitude());
        values.put("address", row.getAddress());
        values.put("proximity", row.getProximity());
        // Integer division drops the milliseconds, so getTime() of 1700000000999 stores
        // 1700000000. A null date stores 0L rather than leaving the column null.
        values.put("last_detected", row.getLastDetected() == null ? 0L : row.getLastDetected().getTime() / 1000);
        values.put("priority", row.getPriority());
        values.put("target_beacon", row.getTargetBeacon());
        values.put("content_popup_ng", row.getContentPopupNg());
        values.put("group_ids", row.getGroupIds());
        values.put("attributes_json", row.getAttributesJson());
        // These two flags go in through ContentValues' boolean put, which SQLite stores as 1 or 0.
        values.put("wildcard_detected", row.isWildcardDetected());
        values.put("downloadgroup_beacon", row.isDownloadGroupBeacon());
        return values;
    }
}
