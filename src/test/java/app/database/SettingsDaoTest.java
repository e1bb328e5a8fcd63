/*
 * Checks the three single-row settings tables. Each write is followed by DbTestReset.restart, so
 * the read comes from the database file rather than from a DAO's memory. The $default calls take
 * the arguments followed by a mask; a set bit means the argument at that position keeps its
 * default.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.ResponseBody;
import app.api.ResponseData;
import entity.Agreement;
import entity.AppConfig;
import entity.PushSettings;
import enums.AuthorizationState;
import policy.SdkPolicy;

/** The three single-row tables: BbSettings, SdkConfig and UserStatus. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDaoTest {

    @Before
    public void freshStart() {
        DbTestReset.freshStart();
    }

    @Test
    public void bbSettingsStartWithADefaultRowAndKeepUpdatesAcrossRestarts() {
        Agreement defaults = BbSettingsDao.getInstance().getBbSettings();
        // Before any write the DAO hands out a default row: id 0, an empty api key and user id 0.
        assertEquals(0, defaults.getId());
        assertEquals("", defaults.getApiKey());
        assertEquals(0L, defaults.getUserId());

        // ApiKeyWorker stores the user id and key, BbManager later the extras and the terms time.
        BbSettingsDao.updateBbSettings$default(BbSettingsDao.Companion.getInstance(), 42L, "key-1", null, null, null, null, 60, null);
        // Mask 51 is binary 110011, so only 1700 and "e1" are written. The earlier mask 60, binary
        // 111100, wrote only 42 and "key-1".
        BbSettingsDao.update$default(BbSettingsDao.Companion.getInstance(), null, null, 1700L, "e1", null, null, 51, null);

        // The reads below come from the stored row and show that each partial update kept the
        // other's columns.
        DbTestReset.restart();
        Agreement stored = BbSettingsDao.Companion.getInstance().getSettings();
        assertEquals(42L, stored.getUserId());
        assertEquals("key-1", stored.getApiKey());
        assertEquals(1700L, stored.getAgreementTimeStamp());
        assertEquals("e1", stored.getExtra1());
        // extra2 was never written and reads as empty.
        assertEquals("", stored.getExtra2());
        assertFalse(stored.isRealmDataMigrated());
    }

    /**
     * Wraps a data fragment in an OK envelope and returns only its parsed settings.
     */
    private static ResponseData settings(String data) throws Exception {
        return ResponseBody.parser.parse(new JSONObject("{\"status\":\"OK\",\"message\":\"\",\"data\":" + data + "}")).getData();
    }

    @Test
    public void sdkConfigTakesTheApiKeyResponseWithItsFallbacks() throws Exception {
        // A status interval of 0 and a geofence interval of 0 are replaced, by 600 and 5 per the
        // asserts below. Flags absent from the body, such as detecting shared beacons, read false.
        SdkConfigDao.Companion.getInstance().updateFromSdkSettings(settings("{\"enable_security_mode\":1,\"correct_near\":0.75,\"disable_location_on_exitlog\":1,"
                + "\"get_status_interval\":0,\"geofence_interval\":0,\"send_logs_interval\":15,\"update_beacons_interval\":30,\"max_number_of_logs\":100}"));

        DbTestReset.restart();
        AppConfig config = SdkConfigDao.getInstance().getSdkConfig();
        assertTrue(config.isSecurityMode());
        assertFalse(config.isDetectSharedBeacon());
        assertEquals(0.75, config.getCorrectNear(), 0.0);
        assertTrue(config.getDisableLocationOnExitLog());
        assertEquals(600, config.getStatusInterval());
        assertEquals(5, config.getGeofenceInterval());
        assertEquals(15L, config.getSendLogsInterval());
        assertEquals(30L, config.getUpdateBeaconsInterval());
        assertEquals(100, config.getMaxNumberOfLogs());
    }

    @Test
    public void sdkConfigTakesTheUserStatusPolicyAndKeepsTheBeaconList() throws Exception {
        // The beacon list text is stored as given, and the policy update that follows must leave
        // it alone.
        SdkConfigDao.getInstance().updateBeaconList("2026/12/15 10:00:00\n35.0,139.0\n{}");
        // A nonzero status interval, 120, is kept as it is, unlike the 0 in the previous test.
        SdkConfigDao.Companion.getInstance().updateFromSdkPolicy(new SdkPolicy(2, settings("{\"get_status_interval\":120,\"disable_location_on_exitlog\":0,\"record_useragent_flg\":1}")));

        DbTestReset.restart();
        AppConfig config = SdkConfigDao.Companion.getInstance().getSdkConfig();
        assertEquals(120, config.getStatusInterval());
        assertFalse(config.getDisableLocationOnExitLog());
        assertEquals(1, config.getRecordUseragentFlg());
        // The location log interval was not in the reply and reads 300.
        assertEquals(300, config.getLocationLogInterval());
        assertEquals("2026/12/15 10:00:00\n35.0,139.0\n{}", config.getBeaconListJson());
    }

    @Test
    public void userStatusPartialUpdatesKeepTheOtherColumns() {
        Location location = new Location("gps");
        location.setLatitude(35.5);
        location.setLongitude(139.5);
        location.setTime(1234L);
        // 4194303 is 2^22 − 1, all 22 argument bits. Clearing bits 8 and 10 writes only the
        // location, as latitude, longitude and time, and the authorization state.
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, location, null, AuthorizationState.AUTHORIZED, null, null, null, null, null, null, null, null, null, null, null, 4194303 & ~(1 << 8) & ~(1 << 10), null);
        // Clearing bits 4, 5 and 17 writes only the attribute params, user status 2 and scan start
        // time 99.
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, "a,b", 2, null, null, null, null, null, null, null, null, null, null, null, 99L, null, null, null, null, 4194303 & ~(1 << 4) & ~(1 << 5) & ~(1 << 17), null);

        DbTestReset.restart();
        UserStatusDao dao = UserStatusDao.getInstance();
        // prepare runs after restart and before the read.
        dao.prepare();
        PushSettings status = dao.getUserStatus();
        assertEquals(35.5, status.getLastLat(), 0.0);
        assertEquals(139.5, status.getLastLon(), 0.0);
        assertEquals(1234L, status.getLocationTime());
        // AUTHORIZED is stored as 1.
        assertEquals(1, status.getApikeyAuthorized());
        assertEquals("a,b", status.getAttributeParams());
        assertEquals(2, status.getUserStatus());
        assertEquals(99L, status.getLastScanStartTime());
        // The app set id was never written and reads as an empty string.
        assertEquals("", status.getAppsetId());
    }
}
