/*
 * Exercises the beacon sighting cache against a fresh database: upserts keyed by uuid, major,
 * minor and address, beacon id assignment, refresh of the detection time, and deletion by id.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConstants;
import entity.Beacon;

@RunWith(RobolectricTestRunner.class)
public class BeaconCacheDaoTest {
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    @Before
    public void freshStart() {
        DbTestReset.freshStart();
    }

    @Test
    public void upsertsRefreshesAssignsAndDeletes() throws Exception {
        BeaconCacheDao dao = BeaconCacheDao.getInstance();
        long before = System.currentTimeMillis();
        dao.upsert(0L, UUID, 1, 2, "AA", -60, 35.0, 139.0, 10.0, 5f, 3f, 2L, 1.5f);
        dao.upsert(0L, UUID, 1, 2, "BB", -70, 36.0, 140.0, 10.0, 5f, 3f, 2L, 9.0f);
        // Rows are keyed by address as well. This third call updates the AA row, so two rows
        // remain and AA holds the latest rssi -50 and timelag 4.
        dao.upsert(0L, UUID, 1, 2, "AA", -50, 35.0, 139.0, 10.0, 5f, 3f, 4L, 1.0f);

        assertEquals(2, dao.getAllBeacons().size());
        Beacon first = dao.findByUuidMajorMinorAddress(UUID, 1, 2, "AA");
        assertEquals(-50, first.getRssi().intValue());
        assertEquals(4L, first.getTimelag());
        // lastDetected is set at upsert time, not taken from an argument.
        assertTrue(first.getLastDetected() >= before);

        // The placeholder address picks the cached sighting nearest to the given position.
        BeaconCacheDao.Companion.getInstance().assignBeaconId(77L, UUID, 1, 2, AppConstants.unknownAddress, 35.01, 139.01);
        // AA at 35.0, 139.0 lies nearer to 35.01, 139.01 than BB at 36.0, 140.0, so id 77 went to
        // the AA row.
        Beacon assigned = dao.findByBeaconId(77L);
        assertEquals("AA", assigned.getAddress());

        // The short sleep makes the refreshed time strictly later than the first stamp on a
        // millisecond clock.
        Thread.sleep(5);
        dao.refreshByBeaconId(77L);
        assertTrue(dao.findByBeaconId(77L).getLastDetected() > first.getLastDetected());

        dao.deleteByBeaconId(77L);
        assertNull(dao.findByBeaconId(77L));
        // Deleting by id removes only the AA row; the BB sighting of the same uuid, major and
        // minor stays.
        assertEquals(1, dao.findByUuidMajorMinor(UUID, 1, 2).size());
    }
}
