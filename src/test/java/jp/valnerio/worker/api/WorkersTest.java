/*
 * Runs each worker end to end through a real WorkManager under Robolectric, against a local
 * BackendServer that the SDK's base URL points at. It then checks what the worker stored in the
 * database or preferences and what the server received. start() resets the databases and
 * WorkManager, reports a validated network and starts the server on a free port; stop() shuts the
 * server down and restores the base URL. Tests that need a known, authorized device call
 * registered() first. Every worker goes through run(), which enqueues it with the SDK's own
 * constraints and polls until it finishes, and reason() reads the failure message a worker leaves
 * in its output.
 */
package jp.valnerio.worker.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

import app.api.FailureReason;
import app.beacon.EventKey;
import app.database.BbSettingsDao;
import app.database.BeaconCacheDao;
import app.database.DbTestReset;
import app.database.GeoDao;
import app.database.SQLiteManager;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;
import app.push.RequestKey;
import backend.BackendServer;
import conditional.ConditionalContentKey;
import config.AppConstants;
import enums.AuthorizationState;
import enums.ContentSource;
import jp.valnerio.sdk.BbManager;
import jp.valnerio.worker.api.apikey.ApiKeyWorker;
import jp.valnerio.worker.api.beacon.BeaconWorker;
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentWorker;
import jp.valnerio.worker.api.content.NotifiedContentWorker;
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker;
import jp.valnerio.worker.api.devicetoken.DeviceTokenWorker;
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsWorker;
import jp.valnerio.worker.api.log.SendLogWorker;
import jp.valnerio.worker.api.periodic.PeriodicWorker;
import jp.valnerio.worker.api.userstatus.UserStatusWorker;
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconWorker;
import preference.PreferenceProvider;
import token.PrefKeys;
import wildcardbeacon.WildcardBeaconKey;
import wildcardbeacon.WildcardBeaconResultKey;

/**
 * Each worker run through WorkManager against the backend stand-in, as BbManager enqueues it.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    /**
     * The server answers "Invalid API key." to any key missing from its api_keys list, so every
     * successful test depends on this key being listed there.
     */
    private static final String KEY = "joyfull-demo-api-key";
    /**
     * Written by registered(). Every api/ call except apikey and user_status answers "Unknown
     * device." unless the server's seeded devices include this id.
     */
    private static final long DEVICE = 1001L;
    /**
     * Read when the instance is built, before start() overwrites the static. JUnit builds a new
     * instance per test, so this holds the value that test began with, and stop() puts it back.
     */
    private final String defaultBaseUrl = AppConstants.baseUrl;
    private BackendServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: WorkManager and the DAOs start again on this test's application.
        DbTestReset.freshStart();
        // A validated network, as the SDK's network constraint needs.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capability is attached to the active network. Without it, work under
        // getConstraints() would stay ENQUEUED and run() would fail after its 400 polls.
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // This process is the app's default one, where WorkManager runs work.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        // Port 0 lets the system pick a free port and url() reports the one chosen, so test runs
        // never clash on a fixed port.
        server = BackendServer.start(0);
        // The server serves the terms page and the api/ endpoints under the same url(), so the
        // workers' requests reach it from this base.
        AppConstants.baseUrl = server.url() + "terms";
    }

    @After
    public void stop() {
        server.stop();
        // @After runs even when the test failed, so a later test never inherits this server's dead
        // URL.
        AppConstants.baseUrl = defaultBaseUrl;
    }

    /** The device the server knows, authorized, with the terms agreed. */
    private void registered() {
        // Stores DEVICE and KEY, the two values the server checks on the device-bound api/ calls.
        BbSettingsDao.getInstance().updateBbSettings(DEVICE, KEY, 1L, null, null, true);
        // Only the authorization state is set, and every other field is null. Without AUTHORIZED
        // the worker stops before any request with "Not authrised.", as
        // checksBeforeTheRequestCarryTheirReason expects.
        UserStatusDao.getInstance().updateUserStatus(null, null, null, null, null, null, null, null, null, null, AuthorizationState.AUTHORIZED, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Builds the request as the SDK would, with getConstraints(), so a constraint that can never
     * hold shows up here as a timeout.
     */
    private WorkInfo run(Class<? extends ListenableWorker> worker, Data input) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setConstraints(AppConstants.getConstraints()).setInputData(input).build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        // Up to 400 polls 50 ms apart, about 20 seconds plus each poll's own time. Idling the main
        // looper lets work that waits on main-thread messages move on.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            // get() blocks on the future. The result can be null while WorkManager has not yet
            // recorded the enqueued request.
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
            // isFinished() is true for SUCCEEDED, FAILED and CANCELLED. A failed worker is
            // returned too, and callers check its state or reason.
            if (info != null && info.getState().isFinished()) {
                return info;
            }
            Thread.sleep(50);
        }
        // The message shows the last WorkInfo, e.g. still ENQUEUED when the network constraint
        // never held.
        fail("work did not finish: " + workManager.getWorkInfoById(request.getId()).get());
        // Never reached, because fail() always throws an AssertionError.
        return null;
    }

    private static String reason(WorkInfo info) {
        // Null when the worker set no reason. A finished run can carry a reason without failing,
        // as the skipped DownloadGroupsWorker run shows.
        return info.getOutputData().getString(FailureReason.FAILURE_REASON.getKey());
    }

    @Test
    public void beaconListLandsInTheDatabase() throws Exception {
        registered();
        // FORCE_UPDATE 1 is the input this and later tests use to have the beacon list fetched.
        WorkInfo info = run(BeaconWorker.class, new Data.Builder().putInt(EventKey.DETECTED_BEACON_ID.getKey(), 0).putInt(EventKey.FORCE_UPDATE.getKey(), 1).build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Parameters of the first api/beacons request. The server records form values as text, so
        // the device id arrives as "1001".
        Map<String, String> sent = server.received("api/beacons").get(0);
        assertEquals(KEY, sent.get("key"));
        assertEquals("1001", sent.get("userdevice_id"));
        // The api/beacons answer sends the server's beacons and contents arrays whole, so these
        // counts and ids are what its data holds.
        assertEquals(3, GeoDao.getInstance().countBeacons());
        assertEquals(701L, GeoDao.getInstance().getContent(701L).getContentId());
    }

    @Test
    public void notifiedContentsAreKept() throws Exception {
        registered();
        // The server reads a missing page as 0. With PAGE_SIZE 10 it returns matches 0 to 9 and
        // sets has_next when more than 10 match.
        WorkInfo info = run(NotifiedContentWorker.class, new Data.Builder().putInt(RequestKey.PAGE_SIZE.getKey(), 10).build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Only checks that a title the server lists reached the preference stored under
        // getPreferenceKey().
        assertTrue(PreferenceProvider.getPreferences(app).getString(AppConstants.getPreferenceKey(), "").contains("Welcome coupon"));
    }

    @Test
    public void deviceTokenIsRegistered() throws Exception {
        registered();
        WorkInfo info = run(DeviceTokenWorker.class, new Data.Builder().putString(PrefKeys.TOKEN.getKey(), "fcm-token-1").build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // The server files tokens under the userdevice_id it was sent, so the token must land
        // under DEVICE.
        assertEquals("fcm-token-1", server.tokens.get(DEVICE));
    }

    @Test
    public void downloadGroupsAreStoredWithTheirExpiry() throws Exception {
        registered();
        WorkInfo info = run(DownloadGroupsWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // In seconds: the server sends now plus download_expires_seconds, so this holds while that
        // setting is positive.
        assertTrue(UserStatusDao.getInstance().getUserStatus().getDownloadgroupsExpires() > System.currentTimeMillis() / 1000);
        assertEquals(702L, GeoDao.getInstance().getContent(702L).getContentId());
        // Before the expiry the next run asks nothing.
        assertEquals("skip (now < expires)", reason(run(DownloadGroupsWorker.class, Data.EMPTY)));
        // Still one request: the second run returned before contacting the server, and only its
        // reason tells it apart from a normal success.
        assertEquals(1, server.received("api/download_groups").size());
    }

    @Test
    public void userStatusAndSettingsAreStored() throws Exception {
        registered();
        WorkInfo info = run(UserStatusWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(UserStatusDao.getInstance().getUserStatus().getLastCheckUserStatusTime() > 0);
        // The value the test expects from the settings object that both api/user_status and
        // api/apikey return.
        assertEquals(600, SdkConfigDao.getInstance().getSdkConfig().getStatusInterval());
    }

    @Test
    public void wildcardBeaconGivesItsBeaconId() throws Exception {
        registered();
        // The server matches uuid ignoring case and major and minor exactly against its
        // wildcard_beacons, and answers beacon_id 0 when nothing matches.
        Data input = new Data.Builder().putString(WildcardBeaconKey.UUID.getKey(), "B9407F30-F5F8-466E-AFF9-25556B57FE6D")
                .putInt(WildcardBeaconKey.MAJOR.getKey(), 9).putInt(WildcardBeaconKey.MINOR.getKey(), 9)
                .putString(WildcardBeaconKey.ADDRESS.getKey(), AppConstants.unknownAddress).build();
        WorkInfo info = run(WildcardBeaconWorker.class, input);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // The default of -1 makes a missing output key fail visibly instead of reading as 0, which
        // the server sends for an unknown beacon.
        assertEquals(551L, info.getOutputData().getLong(WildcardBeaconResultKey.SUCCESS_BEACON_ID.getKey(), -1));
    }

    @Test
    public void checksBeforeTheRequestCarryTheirReason() throws Exception {
        // no key
        assertEquals("Not found API Key.", reason(run(UserStatusWorker.class, Data.EMPTY)));
        // not authorized
        BbSettingsDao.getInstance().updateBbSettings(DEVICE, KEY, 1L, null, null, true);
        // Key and device are now set, but without registered()'s AUTHORIZED state the worker still
        // stops before sending, with a different reason.
        assertEquals("Not authrised.", reason(run(UserStatusWorker.class, Data.EMPTY)));
    }

    @Test
    public void validKeyAuthorizesAndStoresTheDeviceAndSettings() throws Exception {
        // Only the key is stored, with no device id, so the worker has to register a device.
        BbSettingsDao.getInstance().updateBbSettings(null, KEY, null, null, null, null);
        WorkInfo info = run(ApiKeyWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // With newdevice "1", the server allots the highest known id plus one instead of reusing
        // the id sent.
        assertEquals("1", server.received("api/apikey").get(0).get("newdevice"));
        long device = BbSettingsDao.getInstance().getBbSettings().getUserId();
        // If 1001 is the highest seeded id, max + 1 gives 1002, which passes both checks.
        assertTrue(device > DEVICE && server.devices.containsKey(device));
        assertEquals(1, UserStatusDao.getInstance().getUserStatus().getApikeyAuthorized());
        assertEquals(600, SdkConfigDao.getInstance().getSdkConfig().getStatusInterval());
    }

    @Test
    public void apiKeyFailuresCarryTheServersMessageOrTheNetworkError() throws Exception {
        // A key missing from api_keys gets status NG with the server's message, which the worker
        // passes on as its reason.
        BbSettingsDao.getInstance().updateBbSettings(null, "wrong-key", null, null, null, null);
        assertEquals("Invalid API key.", reason(run(ApiKeyWorker.class, Data.EMPTY)));
        // With the server gone the connection fails, and the worker reports the SDK's network
        // error message instead of a server message.
        server.stop();
        assertEquals(AppConstants.getNetworkErrorMessage(), reason(run(ApiKeyWorker.class, Data.EMPTY)));
    }

    @Test
    public void logsAreSentThenDeleted() throws Exception {
        registered();
        // Fetches the user status and settings from the server before any log exists.
        run(UserStatusWorker.class, Data.EMPTY);
        long now = System.currentTimeMillis() / 1000;
        // A PUSH log for content 701, dated 120 seconds before now.
        SQLiteManager.getInstance().insertContentsLogIfNew(ContentSource.PUSH, 701L, 501L, 301L, 401L, now - 120, 35.68, 139.76, 10.0, 5f, 3f, 0L, 80f);
        WorkInfo info = run(SendLogWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals(701L, server.logs.get(0).getJSONArray("contents").getJSONObject(0).getLong("contents_id"));
        // The server counts only log_category 1 entries, per device and content, so a count of 1
        // shows one send of 701 arrived from DEVICE.
        assertEquals(Integer.valueOf(1), server.sendCounts.get(DEVICE).get(701L));
        // Empty means the worker deleted the log after the server accepted it.
        assertTrue(SQLiteManager.getInstance().loadContentsLogs(now + 60, 100).isEmpty());
        // a send that fails keeps the user agent for the next one
        SQLiteManager.getInstance().setUserAgent("Mozilla/5.0 (Linux; Android 15)");
        server.stop();
        assertEquals("response.body is null.", reason(run(SendLogWorker.class, Data.EMPTY)));
        // The user agent set before the failed send is still queued, so it comes back first.
        assertEquals("Mozilla/5.0 (Linux; Android 15)", SQLiteManager.getInstance().popUserAgentLogs(10).get(0).getUserAgent());
    }

    @Test
    public void conditionalContentUpdatesItsExpiry() throws Exception {
        registered();
        // Loads the beacon list and contents first, so the conditional content exists locally.
        run(BeaconWorker.class, new Data.Builder().putInt(EventKey.FORCE_UPDATE.getKey(), 1).build());
        // A cached sighting of beacon 501 at the same latitude and longitude that the worker is
        // given below.
        BeaconCacheDao.getInstance().upsert(501L, "B9407F30-F5F8-466E-AFF9-25556B57FE6D", 1, 1, AppConstants.unknownAddress, -60, 35.68, 139.76, 10.0, 5f, 3f, 0L, 1f);
        WorkInfo info = run(ConditionalContentWorker.class, new Data.Builder().putDouble(ConditionalContentKey.LATITUDE.getKey(), 35.68)
                .putDouble(ConditionalContentKey.LONGITUDE.getKey(), 139.76).putInt(ConditionalContentKey.TIMELAG.getKey(), 0).build());
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // The server answers success only for an id that some group, user group or download group
        // lists under conditional_content_ids.
        assertEquals("702", server.received("api/conditional_content").get(0).get("content_id"));
        // The server answers with a timestamp of now plus conditional_valid_seconds, and the test
        // expects the content's valid-until to move past now.
        assertTrue(GeoDao.getInstance().getContent(702L).getValidUntil() > System.currentTimeMillis() / 1000);
    }

    @Test
    public void sendLimitFillsTheExceededContents() throws Exception {
        registered();
        run(BeaconWorker.class, new Data.Builder().putInt(EventKey.FORCE_UPDATE.getKey(), 1).build());
        // The server marks a content exceeded when send_limit > 0 and sent >= send_limit. For
        // example, a limit of 3 makes 701 exceeded at these 3 sends, while 702, never sent, stays
        // under.
        server.sendCounts.put(DEVICE, Map.of(701L, 3));
        WorkInfo info = run(ContentSendLimitWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(GeoDao.getInstance().hasExceededLimit(701L));
        assertFalse(GeoDao.getInstance().hasExceededLimit(702L));
    }

    @Test
    public void periodicWorkRunsTheInfrequentTask() throws Exception {
        // Not yet authorized, the infrequent task retries the API key.
        BbSettingsDao.getInstance().updateBbSettings(null, KEY, null, null, null, null);
        // The periodic run can finish before the API-key request it sets off reaches the server,
        // hence the wait below.
        WorkInfo info = run(PeriodicWorker.class, Data.EMPTY);
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Waits up to about 20 seconds for the first api/apikey request to arrive.
        for (int i = 0; i < 400 && server.received("api/apikey").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(KEY, server.received("api/apikey").get(0).get("key"));
    }
}
