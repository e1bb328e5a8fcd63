/*
 * Builds a small beacon list through GeoDao's save methods, then checks joined lookups, the purge
 * of undetected beacons, the download-group sweep and the exceeded-limit flags. The saved models
 * link to each other through comma-separated id strings, and findBeacon resolves those strings
 * into nested groups, user groups, contents and settings.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.beacon.Beacon;
import app.beacon.Geofence;
import app.message.model.Content;
import app.message.model.ContentSetting;
import app.message.model.Group;
import app.message.model.UserGroup;
import config.AppConstants;
import entity.BeaconGroup;
import entity.ContentInfo;
import entity.DetectedBeacon;
import entity.GeofenceInfo;

/** The beacon list as BeaconWorker stores it, and the lookups and sweeps on it. */
@RunWith(RobolectricTestRunner.class)
public class GeoDaoTest {
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    private GeoDao dao;

    private static Content content(long id, String title, ContentSetting... settings) {
        // Only the id, the title, the URL derived from the id and the settings vary; the other
        // arguments are fixed so each assertion checks one field.
        return new Content(id, title, "msg", "https://example/" + id, "", "", "", "", "", "", "", "", "", 60, 1, 0.0f, "", "", Arrays.asList(settings));
    }

    private static Beacon beacon(long id, int minor, String groups) {
        // The uuid is stored in lower case while lookups pass the upper-case UUID, so findBeacon
        // must match it without regard to case.
        return new Beacon(id, "b" + id, UUID.toLowerCase(), 1, minor, "", 0L, 1, 1, 139.0, 35.0, 0.0, 1, 0.0, 0, groups, 0, null, "{}");
    }

    /** Beacon 100 in group 1 (content 7, user group 3 with content 8), beacon 101 in group 2 (content 9, user group 4). */
    @Before
    public void saveABeaconList() {
        // Contents, user groups and groups are saved before the beacons and geofences that name
        // them by id.
        DbTestReset.freshStart();
        dao = GeoDao.Companion.getInstance();
        dao.saveContents(Arrays.asList(content(7, "seven", new ContentSetting(70, "1,2,3", "09:00", "18:00", 1, "")), content(8, "eight"), content(9, "nine")));
        dao.saveUserGroups(Arrays.asList(new UserGroup(3, 1, "members", "", "8", ""), new UserGroup(4, 2, "others", "", "", "")));
        dao.saveBeaconGroups(Arrays.asList(new Group(1, "shop", 1, "x", "7", "", "3"), new Group(2, "gate", 1, "", "9", "", "4")));
        dao.saveGeofences(Collections.singletonList(new Geofence(11, "area", 35.0, 139.0, 0.0, 150.0, "1")));
        dao.saveBeacons(Arrays.asList(beacon(100, 2, "1"), beacon(101, 3, "2")));
    }

    @Test
    public void findsAScannedBeaconWithItsGroupsContentsAndSettings() {
        // With the placeholder address the match is by uuid, major and minor; minor 2 selects
        // beacon 100.
        DetectedBeacon found = dao.findBeacon(UUID, 1, 2, AppConstants.unknownAddress, 35.0, 139.0);
        assertNotNull(found);
        assertEquals(100L, found.getId());
        // A saved beacon that was never detected has a null lastDetected.
        assertNull(found.getLastDetected());
        BeaconGroup group = found.getGroups().get(0);
        assertEquals(1L, group.getGroupId());
        ContentInfo content = group.getContents().get(0);
        assertEquals(7L, content.getId());
        assertEquals("https://example/7", content.getUrl());
        assertEquals("09:00", content.getSettings().get(0).getPopupStartTime());
        assertEquals(1, content.getSettings().get(0).getNopopHoliday());
        // Content 8 is reached through group 1's user group 3, whose content ids are "8", not
        // through the group's own content list "7".
        assertEquals(8L, group.getUserGroups().get(0).getContents().get(0).getId());
        // Minor 4 matches no saved beacon, so the lookup gives null.
        assertNull(dao.findBeacon(UUID, 1, 4, AppConstants.unknownAddress, 35.0, 139.0));

        assertEquals(3, dao.getAllContents().size());
        GeofenceInfo geofence = dao.getAllGeofences().get(0);
        assertEquals(150.0, geofence.getRadius(), 0.0);
        // Geofence 11 names group "1", which comes back as a resolved group object.
        assertEquals(1L, geofence.getGroups().get(0).getGroupId());
    }

    @Test
    public void purgesUndetectedBeaconsAndTheRowsOnlyTheyReferenced() {
        dao.markBeaconDetected(100);
        // Only beacon 100 was marked, so the sweep removes beacon 101 and content 9, which only
        // group 2 named. Contents 7 and 8 survive through group 1 and user group 3.
        dao.deleteNonDetectedBeacons();

        assertNotNull(dao.getBeacon(100).getLastDetected());
        assertNull(dao.getBeacon(101));
        assertEquals(1, dao.countBeacons());
        assertNotNull(dao.getContent(7));
        assertNotNull(dao.getContent(8));
        assertNull(dao.getContent(9));
        assertEquals(1, dao.getBeacon(100).getGroups().size());
    }

    @Test
    public void keepsAGroupThatOnlyAGeofenceNamesWhenDownloadGroupsAreSwept() {
        dao.saveBeaconGroups(Collections.singletonList(new Group(5, "station", 2, "", "9", "", "")));
        dao.saveGeofences(Collections.singletonList(new Geofence(12, "station", 35.0, 139.0, 0.0, 150.0, "5")));
        dao.deleteDownloadGroupData();
        // Group 5 is named only by geofence 12. The test requires deleteDownloadGroupData to keep
        // it so the geofence still resolves it.
        assertEquals(5L, dao.getGeofence(12).getGroups().get(0).getGroupId());
    }

    @Test
    public void marksTheContentsPastTheirSendLimit() {
        dao.replaceExceededLimitContents(Arrays.asList(7L, 9L));
        assertTrue(dao.hasExceededLimit(7));
        assertFalse(dao.hasExceededLimit(8));
        // The new list replaces the old one rather than adding to it, so 7 is no longer flagged
        // afterwards.
        dao.replaceExceededLimitContents(Collections.singletonList(8L));
        assertFalse(dao.hasExceededLimit(7));
        assertTrue(dao.hasExceededLimit(8));
    }
}
