/*
 * Robolectric tests that drive the app through an AppConsole: each test feeds it command lines and
 * then checks the printed transcript. Method-channel calls such as start_get_location are written
 * as plain names, and simulated device events such as grants, denials, waits, beacons and clicks
 * start with "!". setUp starts the console before every test and tearDown stops it. run returns
 * only the lines printed for the lines it was given, so each assertion sees just its own step.
 * Permissions are either answered through a printed prompt with !grant or !deny, or granted
 * directly on the shadow application, where no prompt appears.
 */
package jp.co.oblaren.BBCouponAppJoyfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkManager;

import app.database.BbSettingsDao;
import preference.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The channel "valnerio" jobs, each run through the start command's console as Dart and the device would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test begins with a fresh console and
     * an empty transcript.
     */
    private final AppConsole console = new AppConsole();

    @Before
    public void setUp() throws Exception {
        // The foreground test expects the process lifecycle to be RESUMED right after this start,
        // with no further command.
        console.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping moves the process lifecycle back to CREATED, as the foreground test asserts.
        console.stop();
    }

    /** Runs the lines and returns what they printed. */
    private String run(String... lines) throws Exception {
        // Records where the new output begins. For example, with 5 lines already printed and 2
        // more printed by these lines, subList(5, 7) returns just those 2.
        int from = console.transcript.size();
        for (String line : lines) {
            console.line(line);
        }
        // Joining with "\n" lets one expected string span consecutive lines, as the Bluetooth push
        // assertions do.
        return String.join("\n", console.transcript.subList(from, console.transcript.size()));
    }

    private static void assertHas(String output, String expected) {
        // The whole output is the failure message, so a failing check shows what was actually
        // printed.
        assertTrue(output, output.contains(expected));
    }

    private void grant(String... permissions) {
        // Granting on the shadow prints no prompt, and later requests see these permissions as
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void locationFixesGatheredForTimeMsReachDart() throws Exception {
        // With nothing granted, only the fine-location prompt, request code 3, appears. The
        // background prompt is held back until that one is answered.
        String out = run("start_get_location {\"timeMs\": 2000.0}");
        // background location is asked for once fine location is granted
        assertHas(out, "permission prompt (3): ACCESS_FINE_LOCATION");
        assertFalse(out, out.contains("BACKGROUND"));
        assertHas(run("!grant"), "permission prompt (4): ACCESS_BACKGROUND_LOCATION");
        // Granted directly so that the second start skips the prompts and gathers fixes.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The two fixes arrive at 0 ms and 1000 ms, and 1900 ms pass in all, which is still short
        // of the 2000 ms window, so nothing is delivered yet.
        out = run("start_get_location {\"timeMs\": 2000.0}", "!location 35.6815 139.7673 12.5", "!wait 1000",
                "!location 35.6816 139.7674 8.0", "!wait 900");
        assertHas(out, "[system] service started: .LocationService");
        assertFalse(out, out.contains("onLocationDataUpdated"));
        // This passes the 2000 ms mark, so the service stops and both fixes reach Dart in order,
        // the 8.0 accuracy printed as 8.
        out = run("!wait 200");
        assertHas(out, "[system] service stopped: .LocationService");
        assertHas(out, "<- onLocationDataUpdated [{\"latitude\":35.6815,\"longitude\":139.7673,\"accuracy\":12.5},"
                + "{\"latitude\":35.6816,\"longitude\":139.7674,\"accuracy\":8}]");
    }

    @Test
    public void timeMsOfZeroOrAbove40000GathersFor30000() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // 45000 is above the cap, so the window is 30000. Nothing is sent at 29900, and at 30100
        // an empty list is sent because no fix was given.
        String out = run("start_get_location {\"timeMs\": 45000.0}", "!wait 29900");
        assertFalse(out, out.contains("onLocationDataUpdated"));
        assertHas(run("!wait 200"), "<- onLocationDataUpdated []");
        // A timeMs of 0 falls back to the same 30000 window.
        run("start_get_location {\"timeMs\": 0.0}", "!wait 29900");
        assertHas(run("!wait 200"), "<- onLocationDataUpdated []");
    }

    @Test
    public void termsScreenGetsTheScrollMessageAndAgreedTermsAreNotShownAgain() throws Exception {
        // showNoAgree and scrollMessage reach the terms screen as the key.bb extras asserted
        // below.
        String out = run("confirm_terms_of_use {\"showNoAgree\": true, \"scrollMessage\": \"Scroll to the end\"}");
        assertHas(out, "[system] screen: jp.valnerio.activity.BbTermsActivity");
        assertHas(out, "key.bb.ScrollMessage=Scroll to the end");
        assertHas(out, "key.bb.AgreeBtnEnable=true");
        // Agree is enabled once the page has loaded and shows its end
        run("!wait 1000", "!click btn_agree");
        // The agreement is recorded in the application's terms LiveData, which the next
        // confirm_terms_of_use checks.
        assertEquals(Boolean.TRUE, ((CustomApp) RuntimeEnvironment.getApplication()).getTermsAgreed().getValue());
        // Once the terms are agreed, a call with no arguments opens no screen at all.
        out = run("confirm_terms_of_use");
        assertFalse(out, out.contains("[system] screen"));
    }

    /** Permissions granted, terms agreed, monitoring on, and a store beacon of the backend's data in range. */
    private String seeStoreBeacon() throws Exception {
        // Every permission is granted up front so that no prompt interrupts the agree, monitor and
        // beacon sequence.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // The 5000 ms wait gives monitoring time to start scanning before the beacon appears.
        run("confirm_terms_of_use", "!wait 1000", "!click btn_agree", "start_monitoring", "!wait 5000");
        return run("!beacon B9407F30-F5F8-466E-AFF9-25556B57FE6D 1 1 -60", "!wait 5000");
    }

    @Test
    public void aBeaconInRangeReachesDartWhileMonitoring() throws Exception {
        String out = seeStoreBeacon();
        // The beacon event goes to Dart as a JSON string, hence the escaped quotes. beacon_id 501
        // comes from the backend data matched to this beacon.
        assertHas(out, "<- beacon_found_info \"{\\\"event\\\":\\\"enter\\\",\\\"beacon_id\\\":501,");
        assertHas(out, "[device] notification: Welcome coupon | 10% off today");
        // After stop_monitoring, a beacon in range is not picked up because no scan is running.
        assertHas(run("stop_monitoring", "!beacon B9407F30-F5F8-466E-AFF9-25556B57FE6D 1 1 -60"), "[device] no scan is running");
    }

    @Test
    public void aTappedNotificationReachesTheSdkThroughOnNewIntent() throws Exception {
        seeStoreBeacon();
        // Taps the notification posted in seeStoreBeacon; MainActivity is relaunched with the
        // content in its extras.
        String out = run("!tap");
        assertHas(out, "[system] screen: .MainActivity Bundle[{key.bb.notification.content=ContentInfo(id=70");
        // the SDK opens the content's URL
        assertHas(out, "[system] screen: android.intent.action.VIEW http://localhost:");
    }

    @Test
    public void permissionPromptsChainAndPushTheirStatus() throws Exception {
        // The prompts chain in a fixed order: location (3), then Bluetooth (1001), then
        // notifications (5), whether each one is granted or denied.
        assertHas(run("requestPermissions"), "permission prompt (3): ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        String out = run("!deny");
        assertHas(out, "<- onLocationPermissionChanged 0");
        assertHas(out, "permission prompt (1001): BLUETOOTH_SCAN, BLUETOOTH_CONNECT");
        assertHas(run("!grant"), "permission prompt (5): POST_NOTIFICATIONS");
        assertHas(run("!grant"), "<- onPushNotificationChanged true");
        // Location was denied earlier, so it is asked for again. Granting fine location and then
        // background location raises the pushed status from 0 to 2.
        assertHas(run("getLocationPermission"), "permission prompt (3): ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        assertHas(run("!grant"), "permission prompt (4): ACCESS_BACKGROUND_LOCATION");
        assertHas(run("!grant"), "<- onLocationPermissionChanged 2");
    }

    @Test
    public void theBluetoothPromptWaitsForTheBackgroundLocationPrompt() throws Exception {
        run("requestPermissions");
        // Granting fine location puts the background prompt ahead of the Bluetooth prompt, and the
        // chain has not yet reached notifications.
        String out = run("!grant");
        assertHas(out, "permission prompt (4): ACCESS_BACKGROUND_LOCATION");
        assertFalse(out, out.contains("onPushNotificationChanged"));
        assertHas(run("!grant"), "permission prompt (1001): BLUETOOTH_SCAN, BLUETOOTH_CONNECT");
    }

    @Test
    public void theSdkSeesTheAppComeToTheForegroundAndLeaveIt() throws Exception {
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // the SDK's onAppBecomeActive sends the logs
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("jp.valnerio.worker.api.log.SendLogWorker").get().isEmpty());
        // Stopping the console inside the test lets it check the lifecycle falling back to
        // CREATED.
        console.stop();
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
    }

    @Test
    public void openSettingShowsTheAppsSettings() throws Exception {
        assertHas(run("openSetting"), "[system] screen: android.settings.APPLICATION_DETAILS_SETTINGS package:jp.co.oblaren.BBCouponAppJoyfull");
    }

    @Test
    public void bluetoothStateIsAnsweredOnceThePermissionIsSettled() throws Exception {
        // The reply is held back until the Bluetooth prompt is answered.
        String out = run("getBluetoothState");
        assertHas(out, "permission prompt (1001): BLUETOOTH_SCAN, BLUETOOTH_CONNECT");
        assertFalse(out, out.contains("=> getBluetoothState"));
        out = run("!deny");
        // A denial turns the held call into an error reply, and the prompt chain still goes on to
        // notifications.
        assertHas(out, "=> getBluetoothState error PERMISSION_DENIED: Bluetooth permission denied");
        assertHas(out, "permission prompt (5): POST_NOTIFICATIONS");
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        assertHas(run("getBluetoothState"), "=> getBluetoothState \"poweredOn\"");
        assertHas(run("!bluetooth off", "getBluetoothState"), "=> getBluetoothState \"poweredOff\"");
        // With no adapter at all, the reply is an error instead of a power state.
        assertHas(run("!bluetooth none", "getBluetoothState"), "=> getBluetoothState error NO_BLUETOOTH: Bluetooth adapter not found");
    }

    @Test
    public void bluetoothSwitchesArePushed() throws Exception {
        String out = run("!bluetooth off");
        // One switch of the adapter prints two pushes, and the test expects both.
        assertHas(out, "<- onBlueToothChanged false\n<- onBlueToothChanged false");
        // ON counts only with BLUETOOTH_SCAN
        assertHas(run("!bluetooth on"), "<- onBlueToothChanged true\n<- onBlueToothChanged false");
        grant(Manifest.permission.BLUETOOTH_SCAN);
        // With BLUETOOTH_SCAN granted, both pushes after switching on report true.
        assertHas(run("!bluetooth off", "!bluetooth on"), "<- onBlueToothChanged true\n<- onBlueToothChanged true");
    }

    @Test
    public void deviceLanguageIsAnsweredThenTheStatusesAndAdvertisingId() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // Exact equality fixes the order: the reply first, then notification, location, Bluetooth
        // and the advertising id. The location status is 1 with only fine location granted, and
        // Bluetooth is false without the scan permission.
        assertEquals("=> getDeviceLanguage \"en\"\n<- onPushNotificationChanged true\n<- onLocationPermissionChanged 1\n<- onBlueToothChanged false\n"
                + "<- onAdvertisingIdentifier \"00000000-0000-0000-0000-000000000000\"", run("getDeviceLanguage"));
    }

    @Test
    public void notificationAuthorizationIsAskedForAndPushed() throws Exception {
        assertHas(run("checkNotificationAuthorizationStatus"), "permission prompt (5): POST_NOTIFICATIONS");
        assertHas(run("!grant"), "<- onPushNotificationChanged true");
        // Once the permission is granted, the check only pushes the status. Exact equality proves
        // that no prompt is printed.
        assertEquals("<- onPushNotificationChanged true", run("checkNotificationAuthorizationStatus"));
    }

    @Test
    public void extraInfoIsStoredForTheLogs() throws Exception {
        run("set_extraInfo {\"userId\": \"member-42\"}");
        // The userId in extraInfo is stored as the settings' extra1 field.
        assertEquals("member-42", BbSettingsDao.Companion.getInstance().getSettings().getExtra1());
    }

    @Test
    public void userIdAndPasswordAreReadFromThePreferences() throws Exception {
        // Before anything is stored, both values come back as empty strings.
        assertHas(run("getUserIdPassword"), "=> getUserIdPassword [\"\",\"\"]");
        // commit writes synchronously, so the very next call reads the stored values.
        PreferenceProvider.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("BBCAUserId", "member-42").putString("BBCAUserPassword", "secret").commit();
        assertHas(run("getUserIdPassword"), "=> getUserIdPassword [\"member-42\",\"secret\"]");
    }

    @Test
    public void healthConnectIsAvailableOnceInstalled() throws Exception {
        assertHas(run("isHealthConnectAvailable"), "=> isHealthConnectAvailable false");
        PackageInfo healthConnect = new PackageInfo();
        healthConnect.packageName = "com.google.android.apps.healthdata";
        // Installing a package with this name on the shadow package manager is enough to turn the
        // answer to true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(healthConnect);
        assertHas(run("isHealthConnectAvailable"), "=> isHealthConnectAvailable true");
    }
}
