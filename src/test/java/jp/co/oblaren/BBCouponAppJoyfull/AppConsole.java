/*
 * Runs the app under Robolectric as an interactive console. session reads lines and line() acts on
 * each one. settle() then plays the system: it pumps the main looper and turns what the app asked
 * for into started services, screens, prompts, dialogs and notifications. State kept across lines
 * lives in fields: the screen stack with the foreground screen on top, the open permission prompt,
 * live service controllers, and the notifications and dialogs already printed so each prints once.
 * start() must run before any line and stop() after the last one, because lines use the app and
 * screens it sets up and stop shuts down the work executor and the server. Everything printed also
 * goes to transcript.
 */
package jp.co.oblaren.BBCouponAppJoyfull;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.database.DbTestReset;
import backend.BackendServer;
import config.AppConstants;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command's console: runs the app under Robolectric (the backend stand-in, CustomApp,
 * then MainActivity) and plays the Flutter (Dart) side of channel "valnerio" and the device.
 * Each line is either a channel call, "method {json arguments}", whose reply is printed as
 * "=> ...", or a device line:
 *   !grant / !deny            answer the newest permission prompt
 *   !bluetooth on|off|none    switch the adapter (none: the device has no Bluetooth)
 *   !location LAT LNG ACC     a location fix, from the GPS and the network provider
 *   !beacon UUID MAJOR MINOR RSSI   an iBeacon seen by the running scan
 *   !tap [TITLE]              tap the newest notification (with that title)
 *   !click ID | LABEL         tap the shown, enabled view with that id in the foreground screen,
 *                             or the button with that label of the dialog on screen
 *   !sslerror                 the foreground web view meets a certificate error on its page
 *   !wait MS                  let time pass (handlers, WorkManager, the server)
 * A screen's web view loads its pages as a phone's does: from the backend stand-in (answering a
 * 401 with what the screen's WebViewClient gives) or the app's assets, then the client hears of the
 * page's end or its error. Calls from native code to Dart print as "<- method arguments", the
 * system's and device's doings as "[system] ..." and "[device] ...". Lines come from standard
 * input, or from the file named by -Dscript; "#" starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApp.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppConsole {
    /**
     * Every printed line, in order, for code that runs the console in-process and reads what
     * happened.
     */
    public final List<String> transcript = new ArrayList<>();
    private BackendServer backend;
    private CustomApp app;
    /**
     * The launch activity; prompts and started activities are read from it, and a CLEAR_TOP back
     * to it is replayed on this controller with newIntent.
     */
    private ActivityController<MainActivity> main;
    /** The open screens, the foreground one first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The permission prompt on screen: its request code and permissions. */
    private ShadowActivity.IntentForResult prompt;
    /**
     * Live service controllers by class name; a start for a name already here reuses the
     * controller with another startCommand.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * Notifications already printed, in posted order; !tap takes its last match, which is the
     * newest.
     */
    private final List<Notification> notifications = new ArrayList<>();
    /**
     * Dialogs already printed, so a dialog still showing in a later round is not printed again.
     */
    private final Set<Dialog> dialogs = new HashSet<>();
    /** A dialog's buttons as they stand from left to right: neutral, negative, positive. */
    private static final int[] BUTTONS = {android.R.id.button3, android.R.id.button2, android.R.id.button1};

    /**
     * Runs the class through JUnitCore so the Robolectric runner builds the environment; the exit
     * status is 0 only when session passed.
     */
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        start();
        String script = System.getProperty("script");
        // A -Dscript file is read instead of standard input, and its lines are echoed with "> " so
        // the transcript shows each input before its output.
        try (BufferedReader in = new BufferedReader(script != null ? new FileReader(script) : new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (script != null && !line.isEmpty()) {
                    say("> " + line);
                }
                line(line);
            }
        }
        stop();
    }

    /** Starts the backend stand-in, then the app as a fresh process: CustomApp, then MainActivity. */
    public void start() throws Exception {
        // a fresh process holds none of the SDK's singletons (a test's JVM may)
        DbTestReset.newProcess();
        // The server starts and baseUrl is set before getApplication creates the lazily loaded
        // CustomApp, so the app's first requests already go to this server.
        backend = BackendServer.start(0);
        AppConstants.baseUrl = backend.url() + "terms";
        say("[system] backend stand-in at " + backend.url());
        // Calls from native code to Dart reach this hook and are printed with their arguments as
        // JSON.
        BinaryMessenger.dartSide = (channel, method, arguments) -> say("<- " + method + " " + json(arguments));
        // a phone with Bluetooth LE, switched on
        shadowOf(((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        app = (CustomApp) RuntimeEnvironment.getApplication();
        // the process starts the manifest's providers, as a phone does (Robolectric starts none)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider class from the manifest is created and attached under its authority,
            // as a process start does on a phone.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        shadowOf(adapter()).setEnabled(true);
        // installed: the manifest's install-time permissions are granted, the runtime ones wait for a prompt
        List<String> runtime = List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS);
        // Every requested permission outside the runtime list is granted; the runtime ones stay
        // denied until !grant answers a prompt.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!runtime.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        // online: the network validates
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Callbacks that the app registered while starting are told about the new capabilities
        // directly.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes MainActivity through create, start and resume, and pushing it makes it the
        // foreground screen.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        screens.push(main);
        // Lets the startup's posted work, services and prompts come out before the first line
        // runs.
        settle();
    }

    /** Ends the process: the screens close (the app leaves the foreground), running workers finish and no more start. */
    public void stop() throws Exception {
        // Screens close from the top, so the launcher activity closes last.
        while (!screens.isEmpty()) {
            close();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // WorkManager's executor is shut down so no new worker starts, and running workers get up
        // to 10 seconds; the server stops afterwards, so their last requests still reach it.
        ExecutorService workers = (ExecutorService) WorkManagerImpl.getInstance(app).getConfiguration().getExecutor();
        workers.shutdown();
        workers.awaitTermination(10, TimeUnit.SECONDS);
        backend.stop();
    }

    /** Runs one console line and lets the app settle. */
    public void line(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] word = line.split("\\s+");
        // rest is the line after the first word with its spaces kept, so titles and JSON arguments
        // arrive whole.
        String rest = line.substring(word[0].length()).trim();
        switch (word[0]) {
            case "!grant":
            case "!deny":
                answerPrompt(word[0].equals("!grant"));
                break;
            case "!bluetooth":
                bluetooth(word[1]);
                break;
            case "!location":
                // The same fix goes out from both providers, stamped with the current wall-clock
                // and elapsed-realtime times.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location fix = new Location(provider);
                    fix.setLatitude(Double.parseDouble(word[1]));
                    fix.setLongitude(Double.parseDouble(word[2]));
                    fix.setAccuracy(Float.parseFloat(word[3]));
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
                }
                break;
            case "!beacon":
                beacon(UUID.fromString(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
                break;
            case "!tap":
                Notification tapped = null;
                // The last notification whose title matches wins; with no title given, the newest
                // of all wins.
                for (Notification notification : notifications) {
                    if (rest.isEmpty() || rest.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                        tapped = notification;
                    }
                }
                if (tapped == null) {
                    say(("[device] no notification " + rest).trim());
                } else {
                    // Sends the notification's PendingIntent; the settle after this line takes up
                    // the activity it starts.
                    tapped.contentIntent.send();
                }
                break;
            case "!click":
                click(rest);
                break;
            case "!sslerror":
                sslError();
                break;
            case "!wait":
                // Time passes in slices of up to 100 ms with a settle after each, so 250 runs as
                // 100, 100 and 50, and services and notifications appear between slices as they
                // would.
                for (long ms = Long.parseLong(word[1]); ms > 0; ms -= 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                    settle();
                }
                break;
            default:
                String method = word[0];
                // No text after the method means null arguments; otherwise the JSON is turned into
                // plain maps, lists and numbers.
                Object arguments = rest.isEmpty() ? null : plain(new JSONTokener(rest).nextValue());
                // The reply, success or error, is printed when the native side calls back, which
                // may be after this line returns.
                BinaryMessenger.current.invokeNative("valnerio", method, arguments, new MethodChannel.Result() {
                    public void success(Object result) {
                        say("=> " + method + " " + json(result));
                    }

                    public void error(String code, String message, Object details) {
                        say("=> " + method + " error " + code + ": " + message);
                    }
                });
        }
        // Every line ends with a settle, so its effects are printed before the next line runs.
        settle();
    }

    private void say(String text) {
        transcript.add(text);
        System.out.println(text);
    }

    /** What the system does between the app's steps: runs the main thread, starts and stops
     *  services and screens, shows permission prompts and notifications. */
    private void settle() throws Exception {
        // Five rounds, each after a 20 ms sleep that lets background threads move, so a step's
        // follow-ups, such as a service that posts a notification, show within one call.
        for (int round = 0; round < 5; round++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Stops are handled before starts, so a service stopped and started again in one round
            // ends up with a new controller.
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    say("[system] service stopped: " + intent.getComponent().getShortClassName());
                    service.destroy();
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                // A service is created once; every start intent, including the first, is delivered
                // through startCommand.
                if (!services.containsKey(name)) {
                    say("[system] service started: " + intent.getComponent().getShortClassName());
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(main.get()).getNextStartedActivityForResult()) != null) {
                intent = started.intent;
                // A permission request is not a screen: it becomes the prompt that !grant or !deny
                // answers, replacing any older prompt.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    prompt = started;
                    say("[device] permission prompt (" + started.requestCode + "): "
                            + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).replace("android.permission.", ""));
                    continue;
                }
                say("[system] screen: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction() + " " + intent.getData())
                        + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                // An intent without a component, such as a view of a URL, is only printed; no
                // screen opens for it.
                if (intent.getComponent() == null) {
                    continue;
                }
                if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    // the notification's CLEAR_TOP: the screens above the launcher activity close
                    while (screens.size() > 1) {
                        screens.peek().get().finish();
                        close();
                    }
                    // MainActivity is not built again; it gets the intent through newIntent, as an
                    // activity already running under CLEAR_TOP does.
                    main.newIntent(intent);
                } else {
                    // Any other activity is built through setup() and becomes the foreground
                    // screen.
                    screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                }
            }
            // Screens above the launcher that finished themselves close here; settle never closes
            // the launcher.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                close();
            }
            WebView web = webView(screens.peek().get().getWindow().getDecorView());
            // A load that the web view was asked for is carried out here; load() clears lastUrl,
            // so the same request runs only once.
            if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
                load(web, shadowOf(web).getLastLoadedUrl());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // add returns false for a dialog printed before, so each showing dialog prints
                // once, and a button with no shown text is left out.
                if (dialog.isShowing() && dialogs.add(dialog)) {
                    String shown = "[device] dialog: " + text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)) + " | " + text(dialog.findViewById(android.R.id.message)) + " |";
                    for (int button : BUTTONS) {
                        shown += text(dialog.findViewById(button)).isEmpty() ? "" : " [" + text(dialog.findViewById(button)) + "]";
                    }
                    say(shown);
                }
            }
            // in the order they were posted
            List<Notification> posted = new ArrayList<>(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
            posted.sort(Comparator.comparingLong(notification -> notification.when));
            for (Notification notification : posted) {
                // Only notifications not yet in the list are printed and added, in the order of
                // their when times.
                if (!notifications.contains(notification)) {
                    notifications.add(notification);
                    say("[device] notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }
    }

    /** The foreground screen, finished, closes as the system closes it. */
    private void close() {
        say("[system] screen closed: " + screens.peek().get().getComponentName().getShortClassName());
        // The lifecycle runs pause, stop, destroy, as the system does when it closes a finished
        // screen.
        screens.pop().pause().stop().destroy();
    }

    /** A view's text as the person sees it: empty when it is not shown. */
    private static String text(View view) {
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /**
     * Searches depth-first, children before the view itself, and the first WebView found wins.
     */
    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** A person's tap: on the dialog on screen, its button with that label; else the foreground
     *  screen's view with that id. Only a shown, enabled view takes it. */
    private void click(String name) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The last dialog still showing wins.
            dialog = shown.isShowing() ? shown : dialog;
        }
        View view = null;
        if (dialog != null) {
            for (int button : BUTTONS) {
                // Takes the button whose shown text equals the label; if two match, the later one
                // in BUTTONS wins.
                view = text(dialog.findViewById(button)).equals(name) ? dialog.findViewById(button) : view;
            }
        } else {
            // getIdentifier gives 0 for an unknown id name, which means there is nothing to click.
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            view = id == 0 ? null : screens.peek().get().findViewById(id);
        }
        if (view == null) {
            say("[device] nothing to click: " + name + (dialog != null ? " (a dialog is on screen)" : ""));
        } else if (!view.isShown() || !view.isEnabled()) {
            say("[device] " + name + (view.isShown() ? " is disabled" : " is not shown"));
        } else {
            view.performClick();
        }
    }

    /** The page that the web view was asked to load, loaded as a phone's WebView does: fetched from
     *  its server (a 401 answered with what the screen's WebViewClient gives) or the app's assets,
     *  then the client's onPageFinished, or onReceivedError when it cannot be fetched. */
    private void load(WebView web, String url) {
        // The shadow's lastUrl is cleared so settle's next round does not load the same page
        // again.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
        WebViewClient client = shadowOf(web).getWebViewClient();
        int status = 200;
        try {
            // An asset is only opened and closed to prove it exists; a missing asset throws and
            // ends in onReceivedError.
            if (url.startsWith("file:///android_asset/")) {
                app.getAssets().open(url.substring("file:///android_asset/".length())).close();
            } else {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                status = http.getResponseCode();
                // A one-element array, so the anonymous handler can hand the credentials back.
                String[] credentials = {null};
                if (status == 401) {
                    client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
                        public void proceed(String user, String password) {
                            credentials[0] = user + ":" + password;
                        }
                    }, http.getURL().getHost(), String.valueOf(http.getHeaderField("WWW-Authenticate")).replaceAll(".*realm=\"(.*)\".*", "$1"));
                }
                // The request is repeated only if the client called proceed; otherwise the 401
                // stands and the page still counts as finished.
                if (credentials[0] != null) {
                    http = (HttpURLConnection) new URL(url).openConnection();
                    // Basic credentials: the Base64 of user:password in UTF-8.
                    http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials[0].getBytes(StandardCharsets.UTF_8)));
                    status = http.getResponseCode();
                }
            }
        } catch (IOException e) {
            say("[system] page: " + url + " " + e);
            // Every IOException is reported to the client as ERROR_CONNECT, with the exception's
            // text.
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
            return;
        }
        say("[system] page: " + url + " " + status);
        // Any status, 401 or 500 included, ends in onPageFinished.
        client.onPageFinished(web, url);
    }

    /** The foreground web view's page fails the certificate check; the handler tells what the screen chose. */
    private void sslError() {
        WebView web = webView(screens.peek().get().getWindow().getDecorView());
        if (web == null) {
            say("[device] no web view on the screen");
            return;
        }
        // The error carries SSL_UNTRUSTED, no certificate and the view's current URL; the handler
        // only prints whether the screen proceeded or cancelled.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() {
                say("[system] certificate error: the screen proceeded");
            }

            public void cancel() {
                say("[system] certificate error: the screen cancelled");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, web.getUrl()));
    }

    /** Answers the prompt as the system's permission screen does: through the activity's result. */
    private void answerPrompt(boolean grant) {
        if (prompt == null) {
            say("[device] no permission prompt");
            return;
        }
        String[] permissions = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        // Every permission in the prompt gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Permissions are granted before the result is dispatched, so a check made in the
            // callback already sees them held.
            shadowOf(app).grantPermissions(permissions);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        int requestCode = prompt.requestCode;
        // The prompt is consumed, so a second answer reports that none is open.
        prompt = null;
        // Calls Activity's dispatchActivityResult with the who string that Activity uses for
        // permission requests, so the result reaches onRequestPermissionsResult as it does after
        // the system's permission screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, main.get(), "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer), ClassParameter.from(String.class, "console"));
    }

    private BluetoothAdapter adapter() {
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    private void bluetooth(String state) {
        if (state.equals("none")) {
            // No Bluetooth: only the support flag is switched off, and no state broadcast is sent.
            org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            return;
        }
        boolean on = state.equals("on");
        shadowOf(adapter()).setEnabled(on);
        // Sends two broadcasts, the transitional state and then the final one, as the adapter
        // reports a switch.
        for (int step : on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, step));
        }
    }

    /** An iBeacon advertisement, handed to every scan that is running, as the Bluetooth stack does. */
    private void beacon(UUID uuid, int major, int minor, int rssi) throws Exception {
        // 9 header bytes, the 16-byte uuid, major, minor and the measured power -59 fill the 30
        // bytes; major and minor keep their low 16 bits.
        ByteBuffer advert = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // Every beacon comes from the same device address, stamped with the current
        // elapsed-realtime time.
        ScanResult result = new ScanResult(adapter().getRemoteDevice("C0:FF:EE:00:00:01"), ScanRecord.parseFromBytes(advert.array()),
                rssi, SystemClock.elapsedRealtimeNanos());
        ArrayList<ScanResult> results = new ArrayList<>(List.of(result));
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter().getBluetoothLeScanner()).getActiveScans();
        // Nothing is delivered in that case, because the loop below has no scans to go through.
        if (scans.isEmpty()) {
            say("[device] no scan is running");
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
            // A scan started with a PendingIntent gets a batch intent; one started with a callback
            // gets onScanResult.
            if (scan.pendingIntent() != null) {
                scan.pendingIntent().send(app, 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results)
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES));
            } else {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** JSON arguments as Flutter's codec hands them to Java: maps, lists, Integer/Long/Double. */
    private static Object plain(Object value) throws Exception {
        // Works recursively: objects become HashMaps and arrays become ArrayLists, and numbers are
        // kept as JSONTokener parsed them.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null.
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        // Strings are quoted as JSON; anything else is wrapped, so maps and lists print as JSON
        // and null prints as null.
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
    }
}
