/*
 * Checks the three log tables: beacon, contents and location logs are inserted, loaded up to a
 * time bound with a row limit, and deleted by the records that were loaded. Beacon logs come in
 * two forms, by beacon id or by uuid, major and minor, and both read back as the same record type.
 * Nullable location and rssi arguments must come back as null rather than 0.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import entity.BeaconLogRecord;
import entity.ContentsLogRecord;
import entity.LocationLogRecord;
import enums.BeaconEvent;
import enums.BeaconTargetType;
import enums.ContentSource;

@RunWith(RobolectricTestRunner.class)
public class SQLiteManagerTest {
    private SQLiteManager logs;

    @Before
    public void freshStart() {
        DbTestReset.freshStart();
        logs = SQLiteManager.getInstance();
    }

    @Test
    public void writesAndPopsBeaconLogs() {
        logs.insertBeaconLog(BeaconTargetType.TARGET_BEACON, BeaconEvent.ENTER, 1000L, 100L, "AA", 1, 35.0, 139.0, 10.0, 5f, 3f, 2L, -60, "1", 0L, 1.5f);
        // A second row must get its own _id rather than collide with the first.
        logs.insertBeaconLog(BeaconTargetType.TARGET_BEACON, BeaconEvent.EXIT, 1001L, 100L, "AA", 1, 35.0, 139.0, 10.0, 5f, 3f, 2L, -60, "1", 0L, 1.5f);
        // The uuid form stores uuid, major and minor in place of a beacon id.
        logs.insertBeaconLogWithUuid(BeaconTargetType.NOT_TARGET_BEACON, BeaconEvent.ENTER, 1002L, "U-1", 1, 2, "BB", 35.0, 139.0, 10.0, 5f, 3f, 2L, -70, 4.0f);

        // The bound 1001 leaves out the row at 1002, and the newest row comes first, so index 0 is
        // the EXIT at 1001.
        List<BeaconLogRecord> upTo1001 = SQLiteManager.Companion.getInstance().loadBeaconLogs(1001L, 10L);
        assertEquals(2, upTo1001.size());
        BeaconLogRecord exit = upTo1001.get(0);
        assertEquals(BeaconEvent.EXIT.getValue(), exit.getEventKind());
        assertEquals(BeaconTargetType.TARGET_BEACON.getValue(), exit.getLogKind());
        assertEquals(100L, exit.getBeaconId());
        // The timezone comes from the device default at insert time, not from an argument.
        assertEquals(TimeZone.getDefault().getID(), exit.getTimezone());

        // Past the limit, the older rows are dropped; the newest one is handed out.
        List<BeaconLogRecord> newest = logs.loadBeaconLogs(5000L, 1L);
        assertEquals("U-1", newest.get(0).getUuid());
        // The following full load finds just one row, confirming the limited load removed the two
        // older ones.
        assertEquals(1, logs.loadBeaconLogs(5000L, 10L).size());
        SQLiteManager.Companion.getInstance().deleteBeaconLogs(newest);
        assertEquals(0, logs.loadBeaconLogs(5000L, 10L).size());
    }

    @Test
    public void writesContentLogsOncePerMinuteAndLocationLogs() {
        // now is epoch seconds and serves both as the log time and as the load bound.
        long now = System.currentTimeMillis() / 1000;
        logs.insertContentsLogIfNew(ContentSource.PUSH, 7L, 100L, 1L, 3L, now, 35.0, 139.0, 10.0, 5f, 3f, 2L, 80f);
        logs.insertContentsLogIfNew(ContentSource.PUSH, 7L, 100L, 1L, 3L, now, 35.0, 139.0, 10.0, 5f, 3f, 2L, 80f);
        // The repeated PUSH for the same content, beacon, group, user group and time is skipped
        // while VIEW counts as new, which gives 2 rows.
        logs.insertContentsLogIfNew(ContentSource.VIEW, 7L, 100L, 1L, 3L, now, 35.0, 139.0, 10.0, 5f, 3f, 2L, 80f);
        List<ContentsLogRecord> contents = logs.loadContentsLogs(now, 10L);
        assertEquals(2, contents.size());
        // The battery level is stored as given.
        assertEquals(80f, contents.get(0).getBatteryLevel(), 0f);
        logs.deleteContentsLogs(contents);
        assertEquals(0, logs.loadContentsLogs(now, 10L).size());

        logs.insertLocationLog(35.0, 139.0, 10.0, 5f, 3f, now, now, "fix");
        // Location logs have no duplicate check, so two fixes at the same time both stay.
        logs.insertLocationLog(35.1, 139.1, 10.0, 5f, 3f, now, now, "fix");
        List<LocationLogRecord> locations = logs.loadLocationLogs(now, 10L);
        assertEquals(2, locations.size());
        assertEquals("fix", locations.get(0).getDebug());
        logs.deleteLocationLogs(locations);
        assertEquals(0, logs.loadLocationLogs(now, 10L).size());
    }

    @Test
    public void missingLocationAndRssiReadBackAsNull() {
        // Every location field and rssi may be null.
        logs.insertBeaconLog(BeaconTargetType.TARGET_BEACON, BeaconEvent.ENTER, 1000L, 100L, "AA", 1, null, null, null, null, null, 2L, null, "1", 0L, 1.5f);
        BeaconLogRecord beacon = logs.loadBeaconLogs(1000L, 10L).get(0);
        assertNull(beacon.getLatitude());
        assertNull(beacon.getLongitude());
        assertNull(beacon.getAltitude());
        assertNull(beacon.getAccuracyHorizontal());
        assertNull(beacon.getRssi());

        long now = System.currentTimeMillis() / 1000;
        logs.insertContentsLogIfNew(ContentSource.PUSH, 7L, 100L, 1L, 3L, now, null, null, null, null, null, 2L, 80f);
        ContentsLogRecord content = logs.loadContentsLogs(now, 10L).get(0);
        assertNull(content.getLatitude());
        assertNull(content.getLongitude());
        assertNull(content.getAltitude());
        // The null passed as vertical accuracy also reads back as null.
        assertNull(content.getAccuracyVertical());
    }
}
