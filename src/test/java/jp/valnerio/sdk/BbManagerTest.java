/*
 * Runs BbManager's public calls end to end, with WorkManager on a real four-thread pool and a
 * BackendServer on a free loopback port. setUp clears SDK state and gives Robolectric a validated
 * network, Bluetooth LE support, location permissions and an enabled adapter. It then installs a
 * listener that records each result as "code:message". Tests poll those strings, WorkManager's
 * records, the DAOs and the server's received data through await, and many flows start with
 * initializeAndAgree. tearDown stops monitoring, cancels all work and drains the pool before
 * stopping the server, so nothing from one test runs into the next.
 */
package jp.valnerio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.content.ContentInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;
import app.database.BbSettingsDao;
import app.database.DbTestReset;
import app.database.GeoDao;
import app.database.SQLiteManager;
import app.database.UserStatusDao;
import backend.BackendServer;
import config.AppConstants;
import enums.AuthorizationState;
import enums.BbErrorCode;
import enums.BeaconEvent;
import jp.valnerio.activity.BbTermsActivity;
import jp.valnerio.worker.api.beacon.BeaconWorker;
import notification.BeaconNotificationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * BbManager's jobs as the app calls them, against the backend stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class BbManagerTest {
    /**
     * The server authorizes this key in these tests, unlike "unknown-key", which it refuses with
     * "Invalid API key.".
     */
    private static final String KEY = "joyfull-demo-api-key";
    /**
     * Unique work name under which the SDK schedules its user status worker, used to look up its
     * WorkInfo.
     */
    private static final String USER_STATUS = "jp.valnerio.worker.api.apikey.UserStatusWorker";
    /**
     * The {base} placeholders are replaced with the server URL before use. Because the rich URL is
     * empty, a tap opens content_url_android in a browser, as the last test asserts.
     */
    private static final String CONTENT_MESSAGE = "{\"notification_type\":\"content\",\"usergroup_id\":401,\"content\":{\"content_id\":701,"
            + "\"content_title\":\"Welcome coupon\",\"content_msg\":\"10% off\",\"content_url_android\":\"{base}rich/701\","
            + "\"content_rich_url_android\":\"\",\"content_img_url_android\":\"{base}images/701.png\",\"content_thumbnail_rect_android\":\"\"}}";

    /**
     * Synchronized because results are added from worker threads while the test thread polls it.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private BackendServer backend;
    private BbManager manager;
    /**
     * The same pool serves as WorkManager's executor and task executor, so workers run in parallel
     * with the test thread instead of on the looper.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(4);

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test's application: start each test from none
        DbTestReset.newProcess();
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        AppConstants.baseUrl = backend.url() + "terms";
        // a validated network, as the SDK's network constraint needs
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Initialized on each test's fresh application with the shared pool; tearDown cancels all
        // work before that pool is shut down.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName())
                .setExecutor(workers).setTaskExecutor(workers).build());
        // BLE support, the three location permissions and an enabled adapter let the monitoring
        // test see a scan and location listeners start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        manager = BbManager.Companion.getInstance(app);
        manager.listener = new ContentSender() {
            public void onResult(BbErrorCode code, String message) {
                results.add(code + ":" + message);
            }

            public void sendEnter(long beaconId, int rssi, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents, Map<String, String> attributes) {
            }

            public void sendExit(long beaconId, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents) {
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // no work of this test may run into the next one
        manager.stopMonitoring();
        // getResult().get() blocks until the cancellation is applied, so no work is still being
        // handed to the pool when it shuts down.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        workers.shutdown();
        workers.awaitTermination(10, TimeUnit.SECONDS);
        backend.stop();
    }

    /**
     * Polls without moving the looper clock, so only main-thread tasks that are already due run
     * between checks.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        await(done, Duration.ZERO);
    }

    /** Waits up to 15 s, running the main looper with its clock moved on by step each time. */
    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        // 750 tries with a 20 ms sleep give the 15 s. The condition is checked once more after the
        // loop, so a timeout fails the assertion instead of passing silently.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // With a nonzero step, delayed main-thread work, such as a token sent 5 s later,
            // becomes due within a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue(done.getAsBoolean());
    }

    private void initializeAndAgree() throws InterruptedException {
        manager.initialize(KEY);
        await(() -> results.contains("BB_APIKEY_AUTHORIZED:"));
        // Writes an agreement time stamp directly and then reports BB_TERMS_AGREED. These are the
        // same two effects the terms screen's agree button has in BbTermsActivityTest.
        BbSettingsDao.Companion.getInstance().updateBbSettings(null, null, System.currentTimeMillis(), null, null, null);
        manager.sendNotificationToApp(BbErrorCode.BB_TERMS_AGREED, "");
    }

    private List<WorkInfo> work(String uniqueName) {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        } catch (Exception e) {
            // Checked exceptions from the future become assertion failures, so the method can be
            // called inside await's lambdas.
            throw new AssertionError(e);
        }
    }

    private Notification awaitNotification() throws InterruptedException {
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // Returns the first notification posted, so a test using it must expect only one.
        await(() -> !shadowOf(notificationManager).getAllNotifications().isEmpty());
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    @Test
    public void initializeAuthorizesTheKeyAndSchedulesTheWorkers() throws Exception {
        manager.initialize(KEY);
        await(() -> results.contains("BB_APIKEY_AUTHORIZED:"));
        assertTrue(manager.initialized);
        assertEquals(1, UserStatusDao.Companion.getInstance().getUserStatus().getApikeyAuthorized());
        WorkManager workManager = WorkManager.getInstance(app);
        assertFalse(workManager.getWorkInfosForUniqueWork("jp.valnerio.lib.PeriodicWorker").get().isEmpty());
        assertFalse(workManager.getWorkInfosForUniqueWork("jp.valnerio.worker.api.apikey.UserStatusWorker").get().isEmpty());

        // a second initialize cancels the SDK's work and schedules the periodic beacon list work again
        manager.initialize(KEY);
        // Right after the second call, at least one work item tagged with BeaconWorker's class
        // name must still be unfinished.
        assertTrue(workManager.getWorkInfosByTag(BeaconWorker.class.getName()).get().stream().anyMatch(info -> !info.getState().isFinished()));
    }

    @Test
    public void aCompletedPeriodicUserStatusRunAppliesTheIntervalItFetched() throws Exception {
        initializeAndAgree();
        // The server will now answer 1200 s, while the stored interval stays 600 s until a run
        // fetches it.
        backend.data.getJSONObject("settings").put("get_status_interval", 1200);
        manager.initialize(KEY); // scheduled at the stored 600 s
        // the key's check answers first, so the run asks the server
        UserStatusDao.Companion.getInstance().updateUserStatus(null, null, null, null, null, null, null, null, null, null, AuthorizationState.AUTHORIZED,
                null, null, null, null, null, null, null, null, null, null, null);
        ShadowLooper.idleMainLooper(); // the observers are registered before the runs start
        // A new id under the same unique name shows the periodic work was scheduled again after a
        // completed run.
        UUID scheduled = work(USER_STATUS).get(0).getId();
        await(() -> !work(USER_STATUS).get(0).getId().equals(scheduled));
    }

    @Test
    public void aCompletedPeriodicBeaconRunChecksTheSendLimits() throws Exception {
        synchronized (backend) { // the key's check waits for the server: no one-time beacon list work checks the limits
            manager.initialize(KEY);
            ShadowLooper.idleMainLooper(); // the observers are registered before the runs start
            // ContentSendLimitWorker's unique work must appear while the server is still held, so
            // only the periodic beacon run can have created it.
            await(() -> !work("jp.valnerio.worker.api.ContentSendLimitWorker").isEmpty());
        }
    }

    @Test
    public void debugMessagesReachTheAppOnlyWhileTheServersDebugFlagIsOn() throws Exception {
        manager.initialize(KEY);
        await(() -> results.contains("BB_APIKEY_AUTHORIZED:"));
        // Sent before the flag is turned on, so it must never reach the listener.
        manager.sendDebugMessage("flag off");
        backend.data.getJSONObject("settings").put("debug_flag", 1);
        // A second initialize fetches the settings again. Until it stores the flag, messages are
        // dropped, so each poll sends a fresh one.
        manager.initialize(KEY);
        await(() -> {
            manager.sendDebugMessage("flag on");
            return results.contains("BB_DEBUG:flag on");
        });
        assertFalse(results.contains("BB_DEBUG:flag off"));
    }

    @Test
    public void aRefusedKeyIsReportedWithTheServersReason() throws Exception {
        manager.initialize("unknown-key");
        await(() -> results.contains("BB_ERROR_WORKER:Invalid API key."));
        assertFalse(results.contains("BB_APIKEY_AUTHORIZED:"));
        // still unauthorized: the infrequent task asks again
        manager.runInfrequentTask(true);
        await(() -> backend.received("api/apikey").size() == 2);
    }

    @Test
    public void anUnreachableServerIsReportedAsANetworkError() throws Exception {
        // The server is stopped before any request, so the key check cannot connect and a network
        // error is reported.
        backend.stop();
        manager.initialize(KEY);
        await(() -> results.contains("BB_ERROR_NETWORK:"));
    }

    @Test
    public void termsScreenOpensUntilTheTermsAreAgreed() {
        manager.initialize(KEY);
        // The stored key, the scroll message and the scroll flag reach BbTermsActivity as intent
        // extras, and nothing is reported before agreement.
        manager.confirmTermsOfUse(true, true, true, "scroll to the end");
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(BbTermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(KEY, terms.getStringExtra("key.bb.apiKey"));
        assertEquals("scroll to the end", terms.getStringExtra("key.bb.ScrollMessage"));
        assertTrue(terms.getBooleanExtra("key.bb.NeedScrollToAgree", false));
        assertFalse(results.contains("BB_TERMS_AGREED:"));

        BbSettingsDao.Companion.getInstance().updateBbSettings(null, null, System.currentTimeMillis(), null, null, null);
        // With a time stamp stored, the call reports BB_TERMS_AGREED at once and starts no
        // activity, even with a null message.
        manager.confirmTermsOfUse(true, true, true, null);
        assertTrue(results.contains("BB_TERMS_AGREED:"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void monitoringWaitsForAuthorizationAndTermsThenStartsAndStops() throws Exception {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        android.bluetooth.le.BluetoothLeScanner scanner = app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner();
        manager.initialize(KEY);
        manager.startMonitoring();
        assertFalse(manager.isMonitoring()); // not authorized yet
        await(() -> results.contains("BB_APIKEY_AUTHORIZED:"));
        assertFalse(manager.isMonitoring()); // retried, but the terms are not agreed

        BbSettingsDao.Companion.getInstance().updateBbSettings(null, null, System.currentTimeMillis(), null, null, null);
        manager.sendNotificationToApp(BbErrorCode.BB_TERMS_AGREED, "");
        // Reporting agreement starts the monitoring that startMonitoring asked for earlier:
        // location listeners and an active BLE scan both appear.
        assertTrue(manager.isMonitoring());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(scanner).getActiveScans().isEmpty());

        manager.stopMonitoring();
        assertFalse(manager.isMonitoring());
        // stopMonitoring removes the location listeners and ends the scan.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
    }

    @Test
    public void locationFixesAreStoredAndGeofencesEnteredAndLeft() throws Exception {
        initializeAndAgree();
        manager.startMonitoring();
        GeoDao geoDao = GeoDao.Companion.getInstance();
        BeaconNotificationManager notifier = BeaconNotificationManager.Companion.getInstance(app);
        // the beacon list, with the geofence's groups and contents, is stored
        await(() -> !geoDao.getAllGeofences().isEmpty() && !notifier.getGeofenceExitContents(geoDao.getAllGeofences().get(0), BeaconEvent.ENTER).isEmpty());

        // A network-provider fix stamped with the current time, inside geofence 601 from the
        // server's data.
        Location station = new Location(LocationManager.NETWORK_PROVIDER);
        station.setLatitude(35.6815);
        station.setLongitude(139.7673);
        station.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(station);
        ShadowLooper.idleMainLooper();
        assertEquals(35.6815, UserStatusDao.Companion.getInstance().getUserStatus().getLastLat(), 1e-9);
        // Queried with the current epoch second plus one, so the fix stored this second falls in
        // range; exactly one log must come back.
        assertEquals(1, SQLiteManager.Companion.getInstance().loadLocationLogs(System.currentTimeMillis() / 1000 + 1, 10).size());

        // Ten seconds of looper time let the geofence check run; entering 601 posts the content's
        // notification and logs an ENTER beacon event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(geoDao.isGeofenceTriggered(601, BeaconEvent.ENTER));
        assertEquals("Welcome coupon", awaitNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BeaconEvent.ENTER.getValue(), SQLiteManager.Companion.getInstance()
                .loadBeaconLogs(System.currentTimeMillis() / 1000 + 1, 10).get(0).getEventKind());

        // the next fix after the location interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Copied from the first fix and moved 0.0185 degrees north, which the EXIT assertion shows
        // lies outside the geofence. Its time and elapsed-realtime stamp are renewed so it counts
        // as a new fix.
        Location away = new Location(station);
        away.setLatitude(35.70);
        away.setTime(System.currentTimeMillis());
        away.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(away);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(geoDao.isGeofenceTriggered(601, BeaconEvent.EXIT));
    }

    @Test
    public void extraInfoAndTheDeviceTokenReachTheServer() throws Exception {
        initializeAndAgree();
        // extra1 is stored at once, and the server receives it later inside an uploaded log.
        manager.setExtraInfo("member-42", "gold");
        assertEquals("member-42", BbSettingsDao.Companion.getInstance().getBbSettings().getExtra1());
        await(() -> backend.logs.stream().anyMatch(log -> "member-42".equals(log.optString("extra1"))));

        manager.registerFcmToken("fcm-token-1"); // sent after 5 s
        // A one-second step per poll moves the looper past the 5 s delay before the send.
        await(() -> backend.tokens.containsValue("fcm-token-1"), Duration.ofSeconds(1));
        // a newer token while the older one still waits: the newer one is sent
        manager.registerFcmToken("fcm-token-2");
        // Two registrations in quick succession; only the later one, fcm-token-3, is checked to
        // arrive.
        manager.registerFcmToken("fcm-token-3");
        await(() -> backend.tokens.containsValue("fcm-token-3"), Duration.ofSeconds(1));
    }

    @Test
    public void aTokenThatFailedToSendIsSentAgainByTheInfrequentTask() throws Exception {
        initializeAndAgree();
        manager.startMonitoring();
        Map<Long, JSONObject> devices;
        synchronized (backend) { // the server forgets the device: the token's send fails
            devices = new HashMap<>(backend.devices);
            backend.devices.clear();
        }
        manager.registerFcmToken("fcm-token-1");
        // Polled with the looper moving so the delayed send runs; with the device unknown to the
        // server, DeviceTokenWorker ends FAILED.
        await(() -> work("jp.valnerio.worker.api.apikey.DeviceTokenWorker").get(0).getState() == WorkInfo.State.FAILED, Duration.ofSeconds(1));
        synchronized (backend) {
            // The devices are restored before the retry so the second send can succeed.
            backend.devices.putAll(devices);
        }
        // The infrequent task sends the token that failed again.
        manager.runInfrequentTask(true);
        await(() -> backend.tokens.containsValue("fcm-token-1"), Duration.ofSeconds(1));
    }

    @Test
    public void remoteContentIsNotifiedOnTheAppsChannelAndATapOpensItsPageAndLogsTheView() throws Exception {
        // The channel is created under AppConstants.notificationChannelId with the name given
        // here.
        manager.createNotificationChannel("Coupons");
        assertEquals("Coupons", app.getSystemService(NotificationManager.class)
                .getNotificationChannel(AppConstants.notificationChannelId).getName().toString());
        manager.setNotificationSmallIconResId(android.R.drawable.star_on);
        Map<String, String> data = Collections.singletonMap("valnerio", CONTENT_MESSAGE.replace("{base}", backend.url()));
        // A message is recognized by its valnerio key; a map without it is not.
        assertTrue(manager.isValneRioMessage(data));
        assertFalse(manager.isValneRioMessage(Collections.singletonMap("other", "x")));
        manager.onReceiveRemoteMessageData(data);
        Notification notification = awaitNotification();
        assertEquals(AppConstants.notificationChannelId, notification.getChannelId());
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());

        // The intent saved in the notification's content intent carries the extras a tap delivers.
        // Because the rich URL is empty, the SDK opens the content URL with ACTION_VIEW and logs
        // one content view.
        manager.onReceiveNotificationIntentExtras(shadowOf(notification.contentIntent).getSavedIntent().getExtras());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + "rich/701", browser.getDataString());
        assertEquals(1, SQLiteManager.Companion.getInstance().loadContentsLogs(System.currentTimeMillis() / 1000 + 1, 10).size());
    }
}
