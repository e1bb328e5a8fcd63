/*
 * Drives the SDK under Robolectric against a local BackendServer. Scan batches go through
 * BleScanBroadcastReceiver, and the test checks the listener's ENTER/EXIT strings, the server's
 * beacon logs and the posted notifications. freshStart rebuilds process-wide state before every
 * test: the reset, a validated network, WorkManager, a new server with AppConstants.baseUrl
 * pointed at it, and a ContentSender that records into events. Other tests call
 * BeaconNotificationManager and BeaconManager directly to check each gate: send settings, popup
 * interval, battery, holidays and masking. Results that arrive on other threads are polled with
 * await, which also runs the main looper.
 */
package beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.content.ContentInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;
import app.database.BbSettingsDao;
import app.database.DbTestReset;
import app.database.GeoDao;
import app.database.HolidayDao;
import app.database.UserStatusDao;
import app.http.JsonFields;
import backend.BackendServer;
import config.AppConstants;
import database.BeaconDbHelper;
import entity.BeaconGroup;
import entity.DetectedBeacon;
import entity.SendSetting;
import enums.BbErrorCode;
import enums.BeaconEvent;
import jp.valnerio.receiver.BleScanBroadcastReceiver;
import jp.valnerio.sdk.BbManager;
import jp.valnerio.sdk.ContentSender;
import jp.valnerio.service.BleScanService;
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentWorker;
import notification.BeaconNotificationManager;

/** Beacon scan results to ENTER/EXIT events, notifications and the app's callbacks, and the gates on the way. */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {
    /**
     * The uuid written into scan()'s advertisements and given to the DetectedBeacon built by
     * beacon(), so both describe the same beacon kind.
     */
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    /**
     * Every day, as the semicolon list SendSetting takes; a setting whose day list is empty never
     * passes, as the send-settings test shows.
     */
    private static final String ALL_DAYS = "SUN;MON;TUE;WED;THU;FRI;SAT";

    private Application app;
    private BackendServer backend;
    private BbManager bb;
    /** The app's callbacks, as "ENTER beaconId rssi [content ids]" / "EXIT beaconId [content ids]". */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each test runs in its own application, so state is rebuilt here in this order: reset,
     * network, WorkManager, server, permissions and features, and only then BbManager.getInstance,
     * which creates the manager with all of them in place.
     */
    @Before
    public void freshStart() throws Exception {
        // A new process: no SDK singleton or WorkManager left from another test's application.
        DbTestReset.newProcess();
        app = RuntimeEnvironment.getApplication();
        // A validated network, as the SDK's network constraint needs.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is reported connected on Wi-Fi through NetworkInfo and validated
        // through NetworkCapabilities, so it is online by either way of asking.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Robolectric leaves the application's process name unset: name the default process, or WorkManager runs nothing.
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
        // Each test gets a new server, so its URL is read back from it and baseUrl is set again
        // every time; the SDK's requests are then found in backend.received and backend.logs.
        backend = BackendServer.start(0);
        AppConstants.baseUrl = backend.url() + "terms";
        // Location permissions are granted up front, so no prompt stands between initialize and
        // scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The app's launcher activity, which a tapped notification opens.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "jp.co.oblaren.BBCouponAppJoyfull.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);

        bb = BbManager.getInstance(app);
        // Callbacks are recorded as strings into events, a synchronized list because await reads
        // it while worker threads may be adding to it.
        bb.listener = new ContentSender() {
            @Override
            public void onResult(BbErrorCode code, String message) {
            }

            @Override
            public void sendEnter(long beaconId, int rssi, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents, Map<String, String> attributes) {
                // ids() sorts the content ids and keeps duplicates, so a content delivered twice
                // shows twice, as 701 does below.
                events.add("ENTER " + beaconId + " " + rssi + " " + ids(contents));
            }

            @Override
            public void sendExit(long beaconId, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents) {
                events.add("EXIT " + beaconId + " " + ids(contents));
            }
        };
        // The channel and small icon are set before any test can post a notification.
        bb.createNotificationChannel("Coupons");
        bb.setNotificationSmallIconResId(android.R.drawable.ic_dialog_info);
    }

    @After
    public void stopBackend() {
        // Each test's @Before starts a new server, so stopping this one leaves nothing behind for
        // the next test.
        backend.stop();
    }

    @Test
    public void scannedBeaconEntersNotifiesAndExitsAndUnlistedBeaconIsLookedUp() throws Exception {
        // Starts the SDK with an API key; the data it downloads is awaited below through GeoDao,
        // not through a callback.
        bb.initialize("joyfull-demo-api-key");
        // Beacon 501 in the local geo data shows that the beacon list has arrived, which the scan
        // needs in order to map major/minor to an id.
        await(() -> GeoDao.getInstance().getBeacon(501) != null);
        BbSettingsDao.getInstance().updateBbSettings(null, null, System.currentTimeMillis(), null, null, null);
        // The receiver is called directly with the intents that a scan's PendingIntent would
        // deliver.
        BleScanBroadcastReceiver receiver = new BleScanBroadcastReceiver();

        // Major 1, minor 1 at -60 dBm, which the downloaded list maps to beacon 501.
        receiver.onReceive(app, scan(1, 1, -60));
        // Both the app callback and the server's beacon log must show the ENTER; the ids [701,
        // 701, 702] come sorted from ids().
        await(() -> events.contains("ENTER 501 -60 [701, 701, 702]") && logged(501, BeaconEvent.ENTER));
        // ENTER asked the server about send limits and posted a notification with the content's
        // title.
        assertFalse(backend.received("api/content_send_limit").isEmpty());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Welcome coupon".equals(n.extras.getString(Notification.EXTRA_TITLE))));

        // Unseen past the cache expiry: the next batch's upkeep EXITs it.
        BeaconDbHelper.getInstance().getWritableDatabase()
                .execSQL("UPDATE CachedBeacon SET last_detected = ?", new Object[]{System.currentTimeMillis() - AppConstants.getBeaconCacheExpiryMs() - 1000});
        // Zeroing lastDeleteBeaconCacheTime through reflection makes the last cache upkeep look
        // long past, so the next batch runs it instead of skipping it as too recent.
        Field lastCheck = BeaconManager.class.getDeclaredField("lastDeleteBeaconCacheTime");
        lastCheck.setAccessible(true);
        lastCheck.set(BeaconManager.Companion.getInstance(app), 0L);
        // An empty batch: no beacon is seen, but it triggers the upkeep that finds the backdated
        // entry expired.
        receiver.onReceive(app, new Intent(BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<ScanResult>()));
        await(() -> events.contains("EXIT 501 []") && logged(501, BeaconEvent.EXIT));

        // Beacons that the list lacks are asked about one after another; the server knows 9/9 as 551.
        receiver.onReceive(app, scan(9, 9, -60));
        // A second unlisted beacon, 9/8, arrives while the lookup for 9/9 is still queued.
        receiver.onReceive(app, scan(9, 8, -60));
        // BLOCKED means a work item waits for an earlier one in the unique chain, so the second
        // lookup was appended behind the first instead of replacing it or running alongside it.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("jp.valnerio.worker.api.apikey.WildcardBeaconWorker").get().stream()
                .anyMatch(info -> info.getState() == WorkInfo.State.BLOCKED));
        await(() -> events.stream().anyMatch(e -> e.startsWith("ENTER 551 -60")));
        // The first wildcard request carries minor 9, so the lookups went out in the order the
        // beacons were seen.
        assertEquals("9", backend.received("api/wildcard_beacon").get(0).get("minor"));
    }

    /**
     * A push of type content becomes a notification whose large icon comes from the image URL on
     * the local server. A push of type wakeup enqueues the conditional-content check, and a second
     * enqueue while that check waits adds nothing.
     */
    @Test
    public void remoteContentIsNotifiedWithTheServersImageAndWakeupChecksConditionalContents() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        JSONObject content = new JSONObject().put("content_id", 701).put("content_title", "Welcome coupon").put("content_msg", "10% off today")
                .put("content_url_android", "").put("content_rich_url_android", "")
                .put("content_img_url_android", backend.url() + "images/701.png").put("content_thumbnail_rect_android", "0.25;0;0.5;1");
        // The payload is a JSON string under the key valnerio, as the remote-message data map
        // carries it.
        bb.onReceiveRemoteMessageData(Map.of("valnerio", new JSONObject().put("notification_type", "content").put("usergroup_id", 401).put("content", content).toString()));
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Welcome coupon", notification.extras.getString(Notification.EXTRA_TITLE));
        // The large icon shows that the image at content_img_url_android was loaded into the
        // notification.
        assertNotNull(notification.getLargeIcon());

        bb.onReceiveRemoteMessageData(Map.of("valnerio", "{\"notification_type\":\"wakeup\"}"));
        // a second check while the first is pending is not added
        BeaconManager.Companion.getInstance(app).enqueueCheckConditionalContent();
        assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("jp.valnerio.worker.api.apikey.ConditionalContentWorker").get().isEmpty());
        // The unique work exists, and exactly one work item carries the worker's class name as its
        // tag, so the enqueue made right after wakeup did not add a second.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(ConditionalContentWorker.class.getName()).get().size());
    }

    @Test
    public void theScanFilterMatchesAnIBeacon() {
        ScanResult result = scan(1, 1, -60).<ScanResult>getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT).get(0);
        // The first scan filter accepts the iBeacon record that scan() builds.
        assertTrue(BeaconManager.Companion.getInstance(app).createScanFilters().get(0).matches(result));
    }

    @Test
    public void theForegroundScanServiceWithoutAnIconShowsTheAppsIcon() {
        // The service is built with the foreground extra and taken through onCreate and
        // onStartCommand, where it posts its foreground notification.
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class,
                new Intent(app, BleScanService.class).putExtra("key.bb.isForeground", true)).create().startCommand(0, 1);
        assertEquals(app.getApplicationInfo().icon, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
        service.destroy();
    }

    /**
     * Each case builds a one-content record and varies one gate; when the second argument of
     * isContentSendable is true, a no-holiday setting fails.
     */
    @Test
    public void sendSettingsGateByPublishPeriodDayTimeHolidayAndDate() {
        BeaconNotificationManager notifier = BeaconNotificationManager.Companion.getInstance(app);
        // Open-ended period from 2020, all days, no holiday rule and no excluded dates: sendable.
        assertTrue(notifier.isContentSendable(record(1, 0, 0f, "2020-01-01T00:00:00Z", "", setting(ALL_DAYS, 0, "")), false));
        // A period that ended in 2021 is not sendable.
        assertFalse(notifier.isContentSendable(record(1, 0, 0f, "2020-01-01T00:00:00Z", "2021-01-01T00:00:00Z"), false));
        // A setting with no days never matches.
        assertFalse(notifier.isContentSendable(record(1, 0, 0f, "", "", setting("", 0, "")), false));
        assertTrue(notifier.isContentSendable(record(1, 0, 0f, "", "", setting(ALL_DAYS, 1, "")), false));
        // The same no-holiday setting passes when the flag argument is false and fails when it is
        // true.
        assertFalse(notifier.isContentSendable(record(1, 0, 0f, "", "", setting(ALL_DAYS, 1, "")), true));
        // Excluded dates are separated by semicolons; with today's date among them, the setting is
        // blocked.
        assertFalse(notifier.isContentSendable(record(1, 0, 0f, "", "", setting(ALL_DAYS, 0, "2020-01-01;" + JsonFields.todayDate())), false));
        // Any one matching setting is enough.
        assertTrue(notifier.isContentSendable(record(1, 0, 0f, "", "", setting("", 0, ""), setting(ALL_DAYS, 0, "")), false));
    }

    @Test
    public void beaconContentsGateByHolidayListPopupIntervalAndBattery() {
        BeaconNotificationManager notifier = BeaconNotificationManager.Companion.getInstance(app);
        battery(50);
        DetectedBeacon beacon = beacon(record(1, 0, 0f, "", ""), record(2, 1, 0f, "", ""), record(3, 2, 30f, "", ""),
                record(4, 2, 0f, "", "", setting(ALL_DAYS, 1, "")));
        // Battery is 50 and content 3's threshold is 30, so 3 is left out while 1, 2 and 4 pass.
        // All records are ENTER contents, so EXIT finds none.
        assertEquals("[1, 2, 4]", ids(notifier.getTargetExitContents(beacon, BeaconEvent.ENTER)).toString());
        assertEquals("[]", ids(notifier.getTargetExitContents(beacon, BeaconEvent.EXIT)).toString());

        // Shown once: interval 0 never again, interval 1 not again today; battery at or under the threshold sends.
        notifier.savePopupShown(1);
        notifier.savePopupShown(2);
        battery(30);
        HolidayDao.getInstance().replaceHolidays(Arrays.asList(JsonFields.todayDate()));
        // Trace: 1 has interval 0 and was shown, so it never comes again; 2 has interval 1 and was
        // shown today; 4's setting forbids holidays and today is now one; 3 passes because battery
        // 30 is at its threshold.
        assertEquals("[3]", ids(notifier.getTargetExitContents(beacon, BeaconEvent.ENTER)).toString());
    }

    @Test
    public void maskSettingsHideBeaconIdAndRssiFromTheApp() {
        BeaconManager scanner = BeaconManager.Companion.getInstance(app);
        // Both calls go through the same queue, and handleWaitingBeaconContentInfos delivers it on
        // this thread, so events can be checked without await.
        scanner.enqueueContentSendLimitAndPushNotify(BeaconEvent.ENTER, Collections.emptyList(), 501, -60, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
        scanner.handleWaitingBeaconContentInfos();
        // Setting the second and third UserStatus values to 1 is what turns the second call's
        // report into beacon id 0 and rssi 0.
        UserStatusDao.getInstance().updateUserStatus(null, 1, 1, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null);
        scanner.enqueueContentSendLimitAndPushNotify(BeaconEvent.ENTER, Collections.emptyList(), 501, -60, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
        scanner.handleWaitingBeaconContentInfos();
        assertEquals(Arrays.asList("ENTER 501 -60 []", "ENTER 0 0 []"), events);
    }

    /** A batch of one iBeacon advertisement (uuid UUID, measured power -59) as the scan PendingIntent delivers it. */
    private Intent scan(int major, int minor, int rssi) {
        // 9 header bytes, 16 of uuid, 2 each of major and minor and 1 of measured power fill
        // exactly the 30 allocated bytes.
        ByteBuffer advertisement = ByteBuffer.allocate(30).put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        java.util.UUID uuid = java.util.UUID.fromString(UUID);
        advertisement.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // The device address ends in the minor, so beacons 9/9 and 9/8 come from different
        // devices.
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("AA:BB:CC:DD:EE:0" + minor);
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(device, ScanRecord.parseFromBytes(advertisement.array()), rssi, 0));
        return new Intent(BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES).putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
    }

    /** Whether the server received a beacon log of this beacon and event. */
    private boolean logged(long beaconId, BeaconEvent event) {
        // The logs are walked under backend's monitor, because awaited logs arrive from the server
        // side while the test polls.
        synchronized (backend) {
            for (JSONObject log : backend.logs) {
                JSONArray beacons = log.optJSONArray("beacons");
                // A log without a beacons array is skipped by the loop condition.
                for (int i = 0; beacons != null && i < beacons.length(); i++) {
                    // A match needs both the beacon_id and the event_kind, and event_kind is
                    // compared with the enum's value.
                    if (beacons.optJSONObject(i).optLong("beacon_id") == beaconId && beacons.optJSONObject(i).optInt("event_kind") == event.getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Polls done every 50 ms for up to 20 seconds. Each round first idles the main looper so work
     * posted there runs, and a timeout fails with the recorded events in the message.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void battery(int level) {
        // The scale is 100, so the level is the percentage. The broadcast is sticky, so a later
        // read of ACTION_BATTERY_CHANGED finds it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static List<Long> ids(List<ContentInfo> contents) {
        List<Long> ids = new ArrayList<>();
        for (ContentInfo content : contents) {
            ids.add(content.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static SendSetting setting(String days, int noHoliday, String noDates) {
        // Hours run from 00:00 to 23:59, so only the days, the no-holiday flag and the excluded
        // dates vary between cases.
        return new SendSetting(0, 0, days, "00:00", "23:59", noHoliday, noDates);
    }

    /** An ENTER content (event 1) with the given popup interval, battery threshold and publish period. */
    private static entity.ContentInfo record(long id, int interval, float battery, String from, String to, SendSetting... settings) {
        // An empty from or to leaves that end of the period open, as the cases with both empty
        // show by passing.
        return new entity.ContentInfo(id, "", "", "", "Content " + id, "", "", interval, BeaconEvent.ENTER.getCode(), battery, from, to, 0, Arrays.asList(settings));
    }

    private static DetectedBeacon beacon(entity.ContentInfo... contents) {
        BeaconGroup group = new BeaconGroup(301, "Group", "1", "", Arrays.asList(contents), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        // Beacon 501, holding the single group 301 whose contents are the given records.
        return new DetectedBeacon(501, 0, "Beacon", UUID, 1, 1, 139.7, 35.6, 10, "", 2, new Date(), 1, 1, 0, "301", Collections.singletonList(group), "", false, false);
    }
}
