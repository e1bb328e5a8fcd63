/*
 * Keeps one SDK manager per process and runs the SDK from it: WorkManager jobs for API key checks,
 * beacon lists, user status, logs, device tokens and periodic tasks, plus the content, region and
 * BLE scan components behind monitoring. initialize must run first: it cancels every tagged job,
 * stores the key, resets authorization and queues ApiKeyWorker, and it creates the monitoring
 * components and scheduled jobs only on BLE-capable devices. Each job is observed on the main
 * thread, and its state changes feed shared fields such as apiKeyAuthorized, debugMode, the
 * interval baselines and the work ids, which later calls compare against. startMonitoring records
 * a request and starts only when authorization, BLE support, terms agreement and components are
 * all in place. A blocked request is retried when the listener is told of terms agreement or key
 * authorization, or from runInfrequentTask, which a process lifecycle observer forces each time
 * the app comes to the foreground.
 */
package jp.valnerio.sdk;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import beacon.BeaconManager;

import app.beacon.EventKey;

import config.AppConstants;

import content.ContentManager;

import app.database.BbSettingsDao;
import app.database.GeoDao;
import app.database.SQLiteManager;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import delegate.StringPreference;

import token.PrefKeys;

import entity.Agreement;
import entity.AppConfig;
import entity.PushSettings;

import enums.AuthorizationState;
import enums.BbErrorCode;
import enums.ExtraKey;
import enums.PermissionStatus;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.valnerio.activity.BbTermsActivity;
import jp.valnerio.worker.api.apikey.ApiKeyWorker;
import jp.valnerio.worker.api.beacon.BeaconWorker;
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker;
import jp.valnerio.worker.api.devicetoken.DeviceTokenWorker;
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsWorker;
import jp.valnerio.worker.api.log.SendLogWorker;
import jp.valnerio.worker.api.periodic.PeriodicWorker;
import jp.valnerio.worker.api.userstatus.UserStatusWorker;

import notification.BeaconNotificationManager;

import org.json.JSONObject;

import preference.PreferenceProvider;

import region.RegionMonitor;

import app.http.DebugLog;
import app.http.FileLogger;
import app.http.JsonFields;
import app.http.PermissionUtil;
import app.http.PrefsUtil;
import app.http.RealmMigrator;

import app.api.FailureReason;

/**
 * Singleton class to manage ValneRio SDK
 */
public final class BbManager {
    // shared preferences
    private final SharedPreferences prefs;

    /**
     * Set to true at the end of initialize. A repeated initialize reads it to avoid adding a
     * second process lifecycle observer.
     */
    public boolean initialized;

    /**
     * Id of the periodic BeaconWorker from enqueueScheduledMonitoringBeaconsIfNeeds. Null means
     * none is scheduled, which forces the next call to enqueue even when the interval is
     * unchanged. initialize resets it after cancelling all tagged work.
     */
    private UUID monitoringWorkId;
    /**
     * Send-log interval as the config held it when enqueueScheduledUserStatus last ran. After each
     * UserStatusWorker run it is compared with the current config to decide whether
     * enqueueScheduledSendLogs runs again.
     */
    private long lastSendLogInterval;
    /**
     * Status interval in seconds used for the current UserStatusWorker. A differing config value
     * after a run makes that worker get rescheduled.
     */
    private int lastUserStatusInterval;
    /**
     * Cleared by initialize and set only when ApiKeyWorker reports SUCCEEDED. startMonitoring
     * needs it to be true, and while it is false runInfrequentTask queues the key check again.
     */
    private boolean apiKeyAuthorized;
    /**
     * Copied from the stored settings' user id during initialize. It may be null when no id has
     * been stored yet.
     */
    private Long userDeviceId;
    // created worker tasks
    private UUID userStatusWorkId;
    /**
     * Id of the periodic SendLogWorker from enqueueScheduledSendLogs. That method cancels the work
     * with this id before it enqueues the replacement.
     */
    private UUID sendLogsWorkId;

    /**
     * Wall-clock millis of the last runInfrequentTask that got past its interval check. It starts
     * at 0, so the first unforced call runs as soon as the current time exceeds the interval.
     */
    private long lastInfrequentRunMillis;
    // interval (seconds) of the currently scheduled beacon worker
    private long defaultInterval;
    // listener for notifications from SDK to Application
    public ContentSender listener;

    // Beacon event manager
    private ContentManager contentManager;
    // region monitoring
    private RegionMonitor beaconMonitor;
    // BLE scanning
    private BeaconManager beaconScanner;
    /**
     * Set while a startMonitoring call could not start yet. It drives automatic retries.
     */
    private boolean monitoringRequested;
    /**
     * True from a successful startMonitoring until stopMonitoring. The periodic observers read it
     * to decide whether the region monitor restarts and whether content location updates are
     * refreshed.
     */
    private boolean monitoring;
    /**
     * Copied from the config's enableDebugMode (1 means on) when ApiKeyWorker succeeds and after
     * each UserStatusWorker run. sendDebugMessage drops messages while it is false.
     */
    private boolean debugMode;

    public EventReceiver eventReceiver;
    /**
     * Token last handed to DeviceTokenWorker. It is cleared only when that worker succeeds, so a
     * non-empty value means it has not been sent yet. runInfrequentTask queues it again while
     * monitoring is active.
     */
    private String pendingFcmToken;
    /**
     * These options of the scan service (its foreground flag and notification) are passed to
     * BeaconManager as they are, and the boxed ones may be null.
     */
    public Integer notificationColor;
    public boolean isForeground;
    public String notificationTitle;
    public String notificationMessage;
    public String notificationGroupKey;
    public boolean useForegroundService;
    public Integer notificationIconResId;

    /**
     * Wraps prefs under the API key preference key, with an empty string as its default.
     */
    private final StringPreference preferenceStore;

    /**
     * Key given to the latest initialize call, and empty before that. confirmTermsOfUse falls back
     * to it when the stored settings hold no key.
     */
    private String apiKey;

    private Notification notification;

    /**
     * Context of the call that created the singleton. It is held for the life of the process and
     * used for every WorkManager, notification and component lookup below.
     */
    private final Context context;

    /**
     * Private: instances come only from Companion.getInstance, which keeps a single one per
     * process.
     */
    private BbManager(Context ctx) {
        // prefs must be assigned before the StringPreference on the next line, which wraps it.
        prefs = PreferenceProvider.getPreferences(ctx);
        preferenceStore = new StringPreference(prefs, AppConstants.getApiKeyPrefKey(), "");

        // Empty key and empty pending token until initialize or a token registration fills them.
        this.apiKey = "";
        this.context = ctx;
        // Starts at the default beacon interval. This alone does not skip the first scheduling
        // call, because monitoringWorkId is still null.
        this.defaultInterval = AppConstants.getDefaultInterval();
        this.pendingFcmToken = "";

        // Runs in the constructor, so the database layer has the context before any method of this
        // instance touches a DAO.
        DatabaseManager.setAppContext(ctx);
        // The file logger is initialized before its first writeLog on the next line.
        FileLogger.helper.initialize(ctx);
        FileLogger.helper.writeLog(ctx, "BbManager.init model:" + JsonFields.Companion.getModel() + " os:" + Build.VERSION.RELEASE);
    }

    /**
     * Passes the name to the notification manager singleton, which creates the channel.
     */
    public final void createNotificationChannel(String name) {
        DebugLog.logger.log("BbManager", "createNotificationChannel() start");
        BeaconNotificationManager.Companion.getInstance(context).createNotificationChannel(name);
        DebugLog.logger.log("BbManager", "createNotificationChannel() end");
    }

    /**
     * Stores the small icon resource on the shared notification manager, so later notifications it
     * builds use that icon.
     */
    public final void setNotificationSmallIconResId(int smallIconResId) {
        DebugLog.logger.log("BbManager", "setNotificationSmallIconResId() start");
        BeaconNotificationManager notificationManager = BeaconNotificationManager.Companion.getInstance(context);
        notificationManager.setIconResId(smallIconResId);
        DebugLog.logger.log("BbManager", "setNotificationSmallIconResId() end");
    }

    /**
     * Shows local content only when the bundle carries both the beacon id key and the content key.
     * A null bundle returns at once, and a bundle with only one key is just logged.
     */
    public final void onReceiveNotificationIntentExtras(Bundle bundle) {
        DebugLog.logger.log("BbManager", "onReceiveNotificationIntentExtras() start");
        if (bundle == null) {
            DebugLog.logger.log("BbManager", "onReceiveNotificationIntentExtras() end");
            return;
        }
        if (bundle.containsKey(ExtraKey.BEACON_ID.getKey()) && bundle.containsKey(ExtraKey.CONTENT.getKey())) {
            BeaconNotificationManager.Companion.getInstance(context).showLocalContent(bundle);
        } else {
            DebugLog.logger.log("BbManager", "onReceiveNotificationIntentExtras(): Either key does not exist.");
        }
        DebugLog.logger.log("BbManager", "onReceiveNotificationIntentExtras() end");
    }

    /**
     * Reads the same field as isMonitoring, so both report true only between a successful start
     * and a stop.
     */
    public final boolean isMonitoringActive() {
        return monitoring;
    }

    public final Notification getNotification() {
        return notification;
    }

    /**
     * A message reaches the listener as BB_DEBUG only when debug mode is on and a listener is set.
     * Otherwise it is dropped silently.
     */
    public final void sendDebugMessage(String message) {
        if (debugMode) {
            if (null != listener) {
                listener.onResult(BbErrorCode.BB_DEBUG, message);
            }
        }
    }

    /**
     * To notify Application from SDK this shall use.
     */
    public final void sendNotificationToApp(BbErrorCode resultStatusCode, String message) {

        DebugLog.logger.log("BbManager", "sendNotificationToApp() start");

        // With no listener the notice is lost, but the monitoring retry below still runs.
        if(null != listener) {
            listener.onResult(resultStatusCode, message);
        }
        // A startMonitoring call that was blocked leaves monitoringRequested set. A later
        // BB_TERMS_AGREED or BB_APIKEY_AUTHORIZED notice starts monitoring again here. The
        // listener is always told before that retry.
        if (monitoringRequested) {
            if (BbErrorCode.BB_TERMS_AGREED == resultStatusCode || BbErrorCode.BB_APIKEY_AUTHORIZED == resultStatusCode) {
                this.startMonitoring();
            }
        }
        DebugLog.logger.log("BbManager", "sendNotificationToApp() end");
    }

    public final boolean isValneRioMessage(Map<String, String> data) {
        // Only the presence of the "valnerio" key counts, not its content. data must not be
        // null, because unlike onReceiveRemoteMessageData this method does not check it.
        if (data.get("valnerio") == null) {
            return false;
        }
        return true;
    }

    public final boolean isMonitoring() {
        return monitoring;
    }

    /**
     * Process-wide instance. It is null until Companion.getInstance builds one or setInstance
     * assigns one.
     */
    private static BbManager instance;

    /**
     * Returns the current instance without creating it, so it gives null before the first
     * Companion.getInstance call.
     */
    public static final BbManager getInstance() {
        return instance;
    }

    /**
     * Replaces the stored instance. Passing null makes the next Companion.getInstance build a new
     * manager from its own context.
     */
    public static final void setInstance(BbManager manager) {
        instance = manager;
    }

    /** Companion.getInstance for the Kotlin callers. */
    public static final BbManager getInstance(Context ctx) {
        return Companion.getInstance(ctx);
    }
    /**
     * Static companion whose getInstance is the creating accessor used by the lifecycle observer
     * and the Context overload.
     */
    public static final Companion Companion = new Companion();

    /**
     * Runs on each process ON_START. It stores the user agent when the config's recordUseragentFlg
     * is 1, queues a one-time log send, and then forces runInfrequentTask past its interval check.
     */
    public final void onAppBecomeActive() {
        DebugLog.logger.log("BbManager", "onAppBecomeActive()");
        AppConfig config = SdkConfigDao.Companion.getInstance().getSdkConfig();
        if (config.getRecordUseragentFlg() == 1) {
            SQLiteManager sqlManager = SQLiteManager.Companion.getInstance();
            sqlManager.setUserAgent(JsonFields.Companion.getUserAgent(context));
        }

        // SendLogWorker is queued with APPEND_OR_REPLACE, so a quick return to the foreground adds
        // to the existing chain instead of cancelling it.
        enqueueSendLogs();

        runInfrequentTask(true);
    }

    /**
     * Called on ON_STOP. It only logs, so no work or monitoring stops when the app leaves the
     * foreground.
     */
    public final  void onAppBecomeInactive() {
        DebugLog.logger.log("BbManager", "onAppBecomeInactive()");
    }

    /**
     * Observes the whole process through ProcessLifecycleOwner and forwards ON_START and ON_STOP
     * to the singleton. Other events are only logged.
     */
    private static final class ProcessLifecycleObserver implements LifecycleObserver {
        public static final Companion Companion = new Companion();
        private final Context context;

        /**
         * Keeps the context so it can reach the singleton through Companion.getInstance, which
         * returns the existing manager instead of a new one.
         */
        public ProcessLifecycleObserver(Context ctx) {
            this.context = ctx;
        }

        public static final class Companion {
            private Companion() {
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public final void onApplicationCreate() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onCreate");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public final void onApplicationStart() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onStart");
            // ON_START marks the process coming to the foreground and ON_STOP its leaving, which
            // drive onAppBecomeActive and onAppBecomeInactive.
            BbManager.Companion.getInstance(context).onAppBecomeActive();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public final void onApplicationResume() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onResume");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public final void onApplicationPause() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onPause");
        }

        /**
         * Process ON_STOP follows the last activity stopping, so it marks the whole app going to
         * the background.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public final void onApplicationStop() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onStop");
            BbManager.Companion.getInstance(context).onAppBecomeInactive();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public final void onApplicationDestroy() {
            DebugLog.logger.log("ProcessLifecycleObserver", "_onDestroy");
        }

    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked creation: the first null check skips locking once the instance exists,
         * and the second check inside the lock on the companion makes sure that two threads racing
         * here build only one manager. Only the first caller's ctx is used.
         */
        public final BbManager getInstance(Context ctx) {
            BbManager instance = BbManager.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = BbManager.getInstance();
                    if (instance == null) {
                        instance = new BbManager(ctx);
                        BbManager.setInstance(instance);
                    }
                }
            }
            return instance;
        }

    }

    /**
     * Writes the two extra values only when either one differs from the stored settings.
     * Objects.equals treats two nulls as equal, so repeating null for both does nothing but log.
     */
    public final void setExtraInfo(String extra1, String extra2) {
        DebugLog.logger.log("BbManager", "setExtraInfo() start");
        Agreement terms = BbSettingsDao.Companion.getInstance().getSettings();

        if (!Objects.equals(terms.getExtra1(), extra1) || !Objects.equals(terms.getExtra2(), extra2)) {
            // Stores extra1 and extra2 in the settings row. Every other argument is left null.
            BbSettingsDao.update$default(BbSettingsDao.Companion.getInstance(), null, null, null, extra1, extra2, null, 39, null);
            // Updates user status with Boolean.TRUE in a single field. The queued log send after
            // it is what transmits the change.
            UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(),
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, Boolean.TRUE,
                    null, null, 3670015, null);
            enqueueSendLogs();
        }
        DebugLog.logger.log("BbManager", "setExtraInfo() end");
    }

    /**
     * Either reports BB_TERMS_AGREED at once or opens BbTermsActivity with the key and display
     * options. The activity is started, not awaited, so any result must come back from the
     * activity itself.
     */
    public final void confirmTermsOfUse(boolean ignoreIfAgreed, boolean showDisagree, boolean needScrollToAgree, String scrollMessage) {
        DebugLog.logger.log("BbManager", "confirmTermsOfUse() start");
        Agreement termsInfo = BbSettingsDao.Companion.getInstance().getSettings();

        // The already-agreed shortcut applies only when ignoreIfAgreed is true. Otherwise the
        // terms screen opens even after agreement.
        if (ignoreIfAgreed && termsInfo.getAgreementTimeStamp() > 0L) {
            DebugLog.logger.log("BbManager", "confirmTermsOfUse() already agreed.");

            // This notice goes through sendNotificationToApp, so a startMonitoring blocked earlier
            // is retried right here.
            sendNotificationToApp(BbErrorCode.BB_TERMS_AGREED, "");
        } else {
            // The intent targets BbTermsActivity inside this SDK and carries the key, the scroll
            // message and two booleans.
            Intent intent = new Intent(context, BbTermsActivity.class);
            String termsApiKey = termsInfo.getApiKey();
            // A null or empty stored key falls back to the key given to initialize.
            if (termsApiKey == null || termsApiKey.length() == 0) {
                termsApiKey = this.apiKey;
            }
            intent.putExtra("key.bb.apiKey", termsApiKey);
            intent.putExtra("key.bb.ScrollMessage", scrollMessage);
            intent.putExtra("key.bb.NeedScrollToAgree", needScrollToAgree);
            // showDisagree is sent under the key "key.bb.AgreeBtnEnable". The activity reads it
            // under that name.
            intent.putExtra("key.bb.AgreeBtnEnable", showDisagree);
            // The held context may be an application context. Starting an activity from a
            // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        DebugLog.logger.log("BbManager", "confirmTermsOfUse() end");
    }
    /**
     * Resets the SDK to a fresh start with apiKey. It cancels tagged work, migrates old data once,
     * stores the key, marks the key unauthorized, reports a missing location permission and queues
     * the key check. On BLE devices it also builds the monitoring components and schedules the
     * periodic jobs. It can be called again. Each call repeats these steps, except that the
     * lifecycle observer is added only once.
     */
    public final void initialize(String apiKey) {

        DebugLog.logger.log("BbManager", "initialize() start");
        Log.i("BbManager", "ValneRio SDK version " + AppConstants.getSdkVersion());
        Log.i("BbManager", "isSupportOs: " + isSupportOs());

        // Starts an asynchronous App Set ID lookup. Its result is written to user status later and
        // does not delay the steps below.
        getAppSetID();

        // one observer for the process, however often initialize runs
        if (!initialized) ProcessLifecycleOwner.get().getLifecycle().addObserver(new ProcessLifecycleObserver(context));
        // Every worker queued with the SDK tag is cancelled before this method queues its own
        // workers again. Any new worker request must carry the same tag to be cleared here on the
        // next initialize. The periodic BeaconWorker goes with them, so its id is dropped too.
        WorkManager.getInstance(this.context).cancelAllWorkByTag(AppConstants.getWorkerTag());
        monitoringWorkId = null;

        BbSettingsDao settingsDao = BbSettingsDao.Companion.getInstance();
        Agreement settings = settingsDao.getSettings();
        if (!settings.isRealmDataMigrated())
        {
            // Migration runs before the new key is stored. It receives apiKey directly, since the
            // settings may not hold that key yet.
            RealmMigrator.helper.migrate(this.context, apiKey);
        }

        // The key is kept both in memory and in the settings row, where confirmTermsOfUse and the
        // workers can find it.
        this.apiKey = apiKey;
        BbSettingsDao.update$default(BbSettingsDao.Companion.getInstance(), null, apiKey, null, null, null, null, 61, null);

        UserStatusDao userStatusDao = UserStatusDao.Companion.getInstance();

        // The user status store is prepared before its first update below. Beacons never detected
        // are then cleared from the geo store.
        userStatusDao.prepare();
        GeoDao.Companion.getInstance().deleteNonDetectedBeacons();

        // Authorization is cleared in memory and in stored user status, which also records the
        // current SDK version. Until ApiKeyWorker succeeds again, startMonitoring stays blocked.
        apiKeyAuthorized = false;
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(),
                null, null, null, null, null, null, null, null, null, null,
                AuthorizationState.NOT_AUTHORIZED, AppConstants.getSdkVersion(),
                null, null, null, null, null, null, null, null, null, null,
                4191231, null);
        DebugLog.logger.log("BbManager", "apikey_authorized:" + UserStatusDao.Companion.getInstance().getUserStatus().getApikeyAuthorized() + " isApiKeyAuthorized:" + apiKeyAuthorized);
        // The stored user id, which may be null, is copied to userDeviceId and logged only when
        // present.
        Long userId = BbSettingsDao.Companion.getInstance().getSettings().getUserId();
        userDeviceId = userId;
        if (userId != null) {
            Log.d("BbManager", "userdevice_id: " + userId);
        }
        // Tells the listener BB_ERROR_PERMISSION_DENIED when location permission is missing.
        // Initialization goes on either way.
        sendPermissionStatus();

        // apiKeyAuthorized was cleared just above, so this queues the check. The BLE result
        // decides whether a success also queues a one-time beacon list update.
        if (!apiKeyAuthorized) {
            enqueueApiKeyWorker(isSupportOs());
        }

        // Without BLE LE the components stay null and the scheduled jobs are not queued, so
        // startMonitoring stops at its BLE check.
        if (isSupportOs()) {
            // create beacon Event manager
            contentManager = ContentManager.Companion.getInstance(this.context);
            beaconMonitor = RegionMonitor.Companion.getInstance(this.context);
            beaconScanner = BeaconManager.Companion.getInstance(this.context);
            enqueueScheduledUserStatus();
            enqueueScheduledSendLogs();
            enqueueScheduledMonitoringBeaconsIfNeeds();
            enqueuePeriodicWorker();
        }
        // Set last, so the observer check above sees false only on the first call.
        initialized = true;
        DebugLog.logger.log("BbManager", "initialize() end");
    }
    /**
     * Queues a one-time ApiKeyWorker that waits for a network connection, then observes it. On
     * success the manager becomes authorized. requiresSetList is carried through to the observer.
     */
    private final void enqueueApiKeyWorker(boolean requiresSetList) {
        DebugLog.logger.log("BbManager", "enqueueApiKeyWorker() start");
        WorkManager workManager = WorkManager.getInstance(context);

        // The SDK tag lets initialize cancel this request along with every other SDK job.
        WorkRequest.Builder baseBuilder = new OneTimeWorkRequest.Builder(ApiKeyWorker.class);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder builderWithConstraints = taggedBuilder.setConstraints(constraints);

        WorkRequest apiKeyWorkerRequest = builderWithConstraints.build();
        OneTimeWorkRequest request = (OneTimeWorkRequest) apiKeyWorkerRequest;

        // With KEEP, an ApiKeyWorker already pending or running under this name stays and this
        // request is dropped.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.ApiKeyWorker", ExistingWorkPolicy.KEEP, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // LiveData.observeForever must be called on the main thread. Posting to the main looper
        // lets this method be called from any thread.
        handler.post(() ->
                {
                    observeApiKeyWork(workManager, request, this, requiresSetList);
                }
        );
        DebugLog.logger.log("BbManager", "enqueueApiKeyWorker() end");
    }

    /**
     * observeForever registers without a lifecycle owner, so the callback keeps receiving each
     * state change of this request.
     */
    private static final void observeApiKeyWork(
            WorkManager workManager,
            OneTimeWorkRequest request,
            BbManager manager,
            boolean requiresSetList
            )
    {
        // Every emission, including intermediate states such as ENQUEUED and RUNNING, reaches
        // onApiKeyWorkInfo, which acts only on SUCCEEDED and FAILED.
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
            onApiKeyWorkInfo(manager, requiresSetList, workInfo);
            }
        );
    }
    
    /**
     * Maps the ApiKeyWorker's final state to manager state and listener notices. SUCCEEDED
     * authorizes the key and chains the follow-up work. FAILED reports a network error or a worker
     * error.
     */
    private static final void onApiKeyWorkInfo(BbManager manager, boolean requiresSetList, WorkInfo workInfo) {
        // The LiveData can emit null when WorkManager has no work with this id.
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueApiKeyWorker() ApiKeyWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.SUCCEEDED )
        {
            // The flag is set before notifying, so that a startMonitoring retried from
            // sendNotificationToApp passes its authorization check.
            manager.apiKeyAuthorized = true;
            // the server's debug_flag, as ApiKeyWorker stored it, turns sendDebugMessage on
            manager.debugMode = SdkConfigDao.Companion.getInstance().getSdkConfig().getEnableDebugMode() == 1;
            manager.sendNotificationToApp(BbErrorCode.BB_APIKEY_AUTHORIZED, "");
            // Only for BLE-capable devices: a one-time BeaconWorker with beacon id 0 and
            // force-update 0 fetches the beacon list.
            if (requiresSetList) {
                manager.enqueueMonitoringBeacon(0, 0);
            }
            // A change flagged in user status while unauthorized is sent now that the key is
            // accepted.
            PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
            if(userStatus.isChangedExtra())
            {
                manager.enqueueSendLogs();
            }
            // Uses REPLACE, so each successful key check restarts the periodic group download from
            // now.
            manager.enqueueScheduledDownloadGroupsWorker();
        }
        else if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueApiKeyWorker() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            // The failure reason is compared with the network error message text. An exact match
            // gives BB_ERROR_NETWORK, and any other reason, including none, gives BB_ERROR_WORKER.
            if(Objects.equals(workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()), AppConstants.getNetworkErrorMessage()))
            {
                manager.sendNotificationToApp(BbErrorCode.BB_ERROR_NETWORK, "");
            }
            else
            {
                // String concatenation turns a missing reason into the text "null".
                manager.sendNotificationToApp(BbErrorCode.BB_ERROR_WORKER, "" + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            }
        }
    }
    /**
     * Only the NOT permission status produces a notice. Every other status is just logged.
     */
    private void sendPermissionStatus() {
        DebugLog.logger.log("BbManager", "sendPermissionStatus() start");
        PermissionStatus permissionStatus = PermissionUtil.helper.getLocationPermission(this.context);

        if( permissionStatus == PermissionStatus.NOT) {
            sendNotificationToApp(BbErrorCode.BB_ERROR_PERMISSION_DENIED, "Permission denied (ACCESS_FINE_LOCATION)");
        }
        DebugLog.logger.log("BbManager", "sendPermissionStatus() end");
    }

    /**
     * Queues a one-time BeaconWorker with the given beacon id and force-update flag as input, once
     * a network is available. Because of KEEP, a call made while one is pending or running leaves
     * the earlier request and its input in place.
     */
    public final void enqueueMonitoringBeacon(int beaconId, int forceUpdate) {
        DebugLog.logger.log("BbManager", "enqueueMonitoringBeacon() start");
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder = new OneTimeWorkRequest.Builder(BeaconWorker.class);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        // Both values are stored as ints under the EventKey names, which BeaconWorker reads back.
        Data.Builder dataBuilder = new Data.Builder();
        Data eventData = dataBuilder
                .put(EventKey.DETECTED_BEACON_ID.getKey(), beaconId)
                .put(EventKey.FORCE_UPDATE.getKey(), forceUpdate)
                .build();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder builderWithConstraints = taggedBuilder.setInputData(eventData).setConstraints(constraints);

        WorkRequest beaconWorkerRequest = builderWithConstraints.build();
        OneTimeWorkRequest request = (OneTimeWorkRequest) beaconWorkerRequest;
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.beacon.BeaconWorker", ExistingWorkPolicy.KEEP, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // Observation is posted to the main thread for the same LiveData reason as in
        // enqueueApiKeyWorker.
        handler.post(() -> observeMonitoringBeaconWork(workManager, request, this));
        DebugLog.logger.log("BbManager", "enqueueMonitoringBeacon() end");
    }

    private static final void observeMonitoringBeaconWork(WorkManager workManager, OneTimeWorkRequest request, BbManager manager) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onMonitoringBeaconWorkInfo(manager, workInfo);
                }
        );
    }

    /**
     * On SUCCEEDED the region monitor, when it exists, is stopped and started again, and a content
     * send limit update is queued. FAILED is only logged.
     */
    private static final void onMonitoringBeaconWorkInfo(BbManager manager, WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueMonitoringBeacon() BeaconWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.SUCCEEDED){

            if (manager.beaconMonitor!=null)manager.beaconMonitor.stop();
            if (manager.beaconMonitor!=null)manager.beaconMonitor.start();
            manager.enqueueContentSendLimit();
        }
        else if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueMonitoringBeacon() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
        }
    }
    /**
     * Queues a one-time SendLogWorker with no constraints and observes it only for logging.
     */
    public final void enqueueSendLogs() {
        DebugLog.logger.log("BbManager", "enqueueSendLogs() start");
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder = new OneTimeWorkRequest.Builder(SendLogWorker.class);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        WorkRequest sendLogWorkerRequest = taggedBuilder.build();
        OneTimeWorkRequest request = (OneTimeWorkRequest) sendLogWorkerRequest;

        // APPEND_OR_REPLACE appends this request after an unfinished SendLogWorker chain of the
        // same name, and replaces the chain if it has already failed or been cancelled.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.log.SendLogWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observeSendLogsWork(workManager, request));
        DebugLog.logger.log("BbManager", "enqueueSendLogs() end");
    }

    private static final void observeSendLogsWork(WorkManager workManager, OneTimeWorkRequest request) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onSendLogsWorkInfo(workInfo);
                }
        );
    }

    /**
     * Reports nothing to the listener. A failure is only logged with its reason.
     */
    private static final void onSendLogsWorkInfo(WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueSendLogs() SendLogWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueSendLogs() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }
    /**
     * Schedules DownloadGroupsWorker periodically at the interval in seconds from AppConstants.
     * WorkManager raises periodic intervals below 15 minutes to 15 minutes.
     */
    private final void enqueueScheduledDownloadGroupsWorker() {
        DebugLog.logger.log("BbManager", "enqueueScheduledDownloadGroupsWorker() start");
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder = new PeriodicWorkRequest.Builder(DownloadGroupsWorker.class, AppConstants.getDownloadGroupsIntervalSeconds(), TimeUnit.SECONDS);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        WorkRequest downloadGroupsWorkerRequest = taggedBuilder.build();
        PeriodicWorkRequest request = (PeriodicWorkRequest)downloadGroupsWorkerRequest;

        // REPLACE cancels a running schedule under this name and starts the period over.
        workManager.enqueueUniquePeriodicWork("jp.valnerio.worker.api.apikey.DownloadGroupsWorker", ExistingPeriodicWorkPolicy.REPLACE, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observeDownloadGroupsWork(workManager, request));
        DebugLog.logger.log("BbManager", "enqueueScheduledDownloadGroupsWorker() end");
    }

    private static final void observeDownloadGroupsWork(WorkManager workManager, PeriodicWorkRequest request) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onDownloadGroupsWorkInfo(workInfo);
                }
        );
    }

    /**
     * Only failures are logged. Periodic work shows ENQUEUED again after each run instead of
     * SUCCEEDED.
     */
    private static final void onDownloadGroupsWorkInfo(WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueScheduledDownloadGroupsWorker() DownloadGroupsWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueScheduledDownloadGroupsWorker() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }

    /**
     * Schedules UserStatusWorker at the config's status interval in seconds, and records that
     * interval and the send-log interval as the baselines that onUserStatusWorkInfo compares
     * against. For example, statusInterval 3600 runs it about hourly once a network is available.
     */
    private final void enqueueScheduledUserStatus() {
        DebugLog.logger.log("BbManager", "enqueueScheduledUserStatus() start");
        WorkManager workManager = WorkManager.getInstance(context);

        // Cancels the previous schedule by id in addition to the REPLACE policy below, since a
        // rescheduling call always supersedes the old work.
        if(userStatusWorkId != null) {
            workManager.cancelWorkById(userStatusWorkId);
        }

        SdkConfigDao configDao = SdkConfigDao.Companion.getInstance();
        AppConfig sdkConfig = configDao.getSdkConfig();

        // Both baselines are taken from the same config read, so they match what this schedule and
        // the current send-log schedule were built from.
        lastUserStatusInterval = sdkConfig.getStatusInterval();
        lastSendLogInterval = sdkConfig.getSendLogsInterval();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder baseBuilder = new PeriodicWorkRequest.Builder(UserStatusWorker.class, lastUserStatusInterval, TimeUnit.SECONDS);
        WorkRequest.Builder builderWithConstraint = baseBuilder.addTag(AppConstants.getWorkerTag()).setConstraints(constraints);

        WorkRequest userStatusWorkerRequest = builderWithConstraint.build();
        PeriodicWorkRequest request = (PeriodicWorkRequest)userStatusWorkerRequest;

        // REPLACE under a fixed unique name keeps at most one UserStatusWorker schedule.
        workManager.enqueueUniquePeriodicWork("jp.valnerio.worker.api.apikey.UserStatusWorker", ExistingPeriodicWorkPolicy.REPLACE, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
                observeUserStatusWork(workManager, request, this);
                }
        );
        // The id is stored after the observer is posted. The observer uses the request directly,
        // so the order does not affect it.
        userStatusWorkId = request.getId();


        DebugLog.logger.log("BbManager", "enqueueScheduledUserStatus() end");
    }
    private static final void observeUserStatusWork(WorkManager workManager, PeriodicWorkRequest request, BbManager manager) {
        // Periodic work never reaches SUCCEEDED: each completed run shows ENQUEUED again. The
        // first state seen is the enqueue itself, so only a later ENQUEUED follows a run.
        boolean[] seen = {false};
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onUserStatusWorkInfo(manager, workInfo, seen);
                }
        );
    }
    /**
     * After each completed run, re-reads the config the worker may have updated and applies it:
     * debug mode, rescheduling on interval changes, the beacon interval check, a scan restart when
     * needed, and a content refresh while monitoring. FAILED is only logged.
     */
    private static final void onUserStatusWorkInfo(BbManager manager, WorkInfo workInfo, boolean[] seen) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueScheduledUserStatus() UserStatusWorker state -> " + workInfo.getState());
        // Example: ENQUEUED (first seen, ran false), RUNNING (ran false), ENQUEUED (ran true).
        boolean ran = seen[0] && workInfo.getState() == WorkInfo.State.ENQUEUED;
        seen[0] = true;
        if(ran){

            SdkConfigDao configDao = SdkConfigDao.Companion.getInstance();
            AppConfig sdkConfig = configDao.getSdkConfig();
            manager.debugMode = sdkConfig.getEnableDebugMode() == 1;
           // Example: the baseline is 3600 and the config now says 1800. The schedule is rebuilt
           // at 1800 s, which also resets both baselines and attaches a new observer.
           if(manager.lastUserStatusInterval != sdkConfig.getStatusInterval()) manager.enqueueScheduledUserStatus();
           if(manager.lastSendLogInterval != sdkConfig.getSendLogsInterval()) manager.enqueueScheduledSendLogs();
            // Reschedules the periodic BeaconWorker only if the beacon interval has changed, or if
            // none is scheduled.
            manager.enqueueScheduledMonitoringBeaconsIfNeeds();
            // The scan service options are passed as the manager holds them now, so changes to the
            // public fields take effect at the next restart.
            BeaconManager scanner = manager.beaconScanner;
            if(scanner != null) {
                scanner.restartScanIfNeeded(
                        manager.isForeground,
                        manager.notificationIconResId,
                        manager.notificationColor,
                        manager.notificationTitle,
                        manager.notificationMessage,
                        manager.notificationGroupKey,
                        manager.useForegroundService
                );
            }
            ContentManager contentManager = manager.contentManager;
            // location updates are requested again only while monitoring
            if (contentManager != null && manager.monitoring) {
                contentManager.refresh();
            }
        }
        else if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueScheduledUserStatus() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }
    /**
     * Derives the beacon refresh interval in seconds and reschedules the periodic BeaconWorker
     * only when that interval differs from the current one or nothing is scheduled.
     */
    private final void enqueueScheduledMonitoringBeaconsIfNeeds() {
        DebugLog.logger.log("BbManager", "enqueueScheduledMonitoringBeaconsIfNeeds() start");
        WorkManager workManager = WorkManager.getInstance(context);

        // get beacon interval
        long interval = SdkConfigDao.Companion.getInstance().getSdkConfig().getUpdateBeaconsInterval() * 60;
        // A config value of 0 falls back to the interval saved in preferences, and if that is also
        // 0, to the built-in default. Example: a config value of 30 minutes gives 1800 s with no
        // fallback.
        if(interval==0) {
            interval = PrefsUtil.helper.getInt(this.context, AppConstants.getIntervalPrefKey(), AppConstants.getIntervalDefaultKey());
        }
        if(interval==0) {
            interval = AppConstants.getDefaultInterval();
        }
       // Example: the schedule exists at 1800 s and the new value is 1800, so nothing changes. A
       // new value of 3600 cancels the old schedule and creates a 3600 s one.
       if(monitoringWorkId != null && defaultInterval == interval){
           DebugLog.logger.log("BbManager", "実行間隔が変わらないのでskip");
        }
        else {
           defaultInterval = interval;
           // The schedule uses plain enqueue, not unique work, so cancelling by the stored id is
           // what stops the old schedule from running alongside the new one.
           if(monitoringWorkId != null) {
               workManager.cancelWorkById(monitoringWorkId);
           }

           WorkRequest.Builder baseBuilder = new PeriodicWorkRequest.Builder(BeaconWorker.class, defaultInterval, TimeUnit.SECONDS);
           WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

           // Each periodic run asks for beacon id 0 with force-update 1.
           Data.Builder dataBuilder = new Data.Builder();
           Data eventData = dataBuilder
                   .put(EventKey.DETECTED_BEACON_ID.getKey(), 0)
                   .put(EventKey.FORCE_UPDATE.getKey(), 1)
                   .build();

           Constraints constraints = new Constraints.Builder()
                   .setRequiredNetworkType(NetworkType.CONNECTED)
                   .build();

           WorkRequest.Builder builderWithConstraints = taggedBuilder.setInputData(eventData).setConstraints(constraints);

           WorkRequest monitoringBeaconsWorkerRequest = builderWithConstraints.build();
           PeriodicWorkRequest request = (PeriodicWorkRequest) monitoringBeaconsWorkerRequest;

           // Not unique work: the stored id and the SDK tag are the only handles for cancelling
           // it.
           workManager.enqueue(request);

           // observe the work result on the main thread
           Handler handler = new Handler(Looper.getMainLooper());
           handler.post(() -> observeMonitoringBeaconsWork(workManager, request, this));

           // Recording the id makes the next call with an unchanged interval a no-op.
           monitoringWorkId = request.getId();
           DebugLog.logger.log("BbManager", "enqueueScheduledMonitoringBeaconsIfNeeds() end");
       }
    }

    private static final void observeMonitoringBeaconsWork(WorkManager workManager, PeriodicWorkRequest request, BbManager manager) {
        // as for UserStatusWorker: an ENQUEUED after the first state seen follows a run
        boolean[] seen = {false};
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onMonitoringBeaconsWorkInfo(manager, workInfo, seen);
                }
        );
    }
    /**
     * Counts a run by the ENQUEUED that follows the first state seen, then restarts the region
     * monitor and queues a content send limit update. A cancelled schedule emits CANCELLED, which
     * falls through both branches.
     */
    private static final void onMonitoringBeaconsWorkInfo(BbManager manager, WorkInfo workInfo, boolean[] seen) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueScheduledMonitoringBeaconsIfNeeds() UserStatusWorker state -> " + workInfo.getState());
        boolean ran = seen[0] && workInfo.getState() == WorkInfo.State.ENQUEUED;
        seen[0] = true;
        if(ran) {
            // started again only while monitoring, so that stopMonitoring keeps it stopped
            if (manager.beaconMonitor!=null) manager.beaconMonitor.stop();
            if (manager.beaconMonitor!=null && manager.monitoring) manager.beaconMonitor.start();
            // Queued with KEEP, so a run that comes before the previous limit update finishes adds
            // nothing.
            manager.enqueueContentSendLimit();
            // Called after every completed run so that a server-side change of the beacon
            // interval takes effect. If the interval is unchanged this does nothing.
            manager.enqueueScheduledMonitoringBeaconsIfNeeds();
        }
        else if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueScheduledMonitoringBeaconsIfNeeds() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }

    /**
     * Schedules SendLogWorker periodically at the config's send-log interval, converted from
     * minutes to milliseconds. The previous schedule is cancelled by its id first.
     */
    private final void enqueueScheduledSendLogs() {
        DebugLog.logger.log("BbManager", "enqueueScheduledSendLogs() start");
        WorkManager workManager = WorkManager.getInstance(context);

        // This schedule also uses plain enqueue, so cancelling by id is the only way one call
        // replaces another.
        if(sendLogsWorkId != null) {
            workManager.cancelWorkById(sendLogsWorkId);
        }

        SdkConfigDao configDao = SdkConfigDao.Companion.getInstance();
        AppConfig sdkConfig = configDao.getSdkConfig();

        // get interval for sending logs
        long interval = sdkConfig.getSendLogsInterval()*60 * 1000;
        // Example: 60 minutes gives 60 * 60 * 1000 = 3,600,000 ms. A value of 0 uses the default
        // from AppConstants.
        if(interval==0) {
            interval = AppConstants.getDefaultSendLogsIntervalMillis();
        }

        // No network constraint is set, so runs are not held back for connectivity.
        WorkRequest.Builder baseBuilder = new PeriodicWorkRequest.Builder(SendLogWorker.class, interval, TimeUnit.MILLISECONDS);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        WorkRequest sendLogsWorkerRequest = taggedBuilder.build();
        PeriodicWorkRequest request = (PeriodicWorkRequest)sendLogsWorkerRequest;

        workManager.enqueue(request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observeScheduledSendLogsWork(workManager, request));

        // Stored so the next rescheduling can cancel this request.
        sendLogsWorkId = request.getId();
        DebugLog.logger.log("BbManager", "enqueueScheduledSendLogs() end");
    }

    private static final void observeScheduledSendLogsWork(WorkManager workManager, PeriodicWorkRequest request) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onScheduledSendLogsWorkInfo(workInfo);
                }
        );
    }
    /**
     * Only failures are logged. The periodic sender reports nothing to the listener.
     */
    private static final void onScheduledSendLogsWorkInfo(WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueScheduledSendLogs() UserStatusWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueScheduledSendLogs() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }
    /**
     * Records the token as pending, then queues a DeviceTokenWorker that starts at least 5 seconds
     * later, once a network is connected, with the token as input.
     */
    private final void enqueueRegisterFcmToken(String token) {
        DebugLog.logger.log("BbManager", "enqueueRegisterFcmToken() start");
        // Set before enqueueing, so runInfrequentTask can queue the token again if this request
        // never succeeds.
        pendingFcmToken = token;
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder = new OneTimeWorkRequest.Builder(DeviceTokenWorker.class);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag()).setInitialDelay(5L, TimeUnit.SECONDS);

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkRequest.Builder builderWithConstraints = taggedBuilder.setConstraints(constraints);

        Data.Builder dataBuilder = new Data.Builder();
        // The token goes in under the PrefKeys.TOKEN name, which DeviceTokenWorker reads.
        Data deviceTokenData = dataBuilder
                .put(PrefKeys.TOKEN.getKey(), token)
                .build();

        WorkRequest.Builder builderWithData = builderWithConstraints.setInputData(deviceTokenData);

        WorkRequest deviceTokenWorkerRequest = builderWithData.build();
        OneTimeWorkRequest request = (OneTimeWorkRequest) deviceTokenWorkerRequest;

        // With REPLACE, a DeviceTokenWorker still pending under this name is cancelled, so the
        // newest token is the one sent.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.DeviceTokenWorker", ExistingWorkPolicy.REPLACE, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observeDeviceTokenWork(workManager, request, this));
        DebugLog.logger.log("BbManager", "enqueueRegisterFcmToken() end");
    }
    /**
     * Observes the request on the main thread so a success can clear pendingFcmToken.
     */
    private static final void observeDeviceTokenWork(WorkManager workManager, OneTimeWorkRequest request, BbManager manager) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onDeviceTokenWorkInfo(manager, workInfo);
                }
            );
    }
    private static final void onDeviceTokenWorkInfo(BbManager manager, WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueDeviceToken() DeviceTokenWorker state -> " + workInfo.getState());
        if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueueDeviceToken() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
        }
        else if(workInfo.getState() == WorkInfo.State.SUCCEEDED)
        {
            // Only a sent token clears the pending one. Any other state leaves it in place for a
            // retry.
            manager.pendingFcmToken = "";
        }
    }

    /**
     * Schedules PeriodicWorker at the interval from AppConstants. REPLACE means each initialize
     * restarts its period.
     */
    private void enqueuePeriodicWorker() {
        DebugLog.logger.log("BbManager", "enqueuePeriodicWorker() start");
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder =  new PeriodicWorkRequest.Builder(PeriodicWorker.class, AppConstants.getPeriodicIntervalSeconds(), TimeUnit.SECONDS);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        WorkRequest periodicRequest = taggedBuilder.build();
        PeriodicWorkRequest request = (PeriodicWorkRequest)periodicRequest;

        // The unique name keeps one PeriodicWorker schedule per app.
        workManager.enqueueUniquePeriodicWork("jp.valnerio.lib.PeriodicWorker", ExistingPeriodicWorkPolicy.REPLACE, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observePeriodicWork(workManager, request));
        DebugLog.logger.log("BbManager", "enqueuePeriodicWorker() end");
    }

    private static final void observePeriodicWork(WorkManager workManager, PeriodicWorkRequest request) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onPeriodicWorkInfo(workInfo);
                }
        );
    }
    private static final void onPeriodicWorkInfo(WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueuePeriodicWorker() PeriodicWorker state -> " + workInfo.getState());

        if(workInfo.getState() == WorkInfo.State.FAILED)
        {
            DebugLog.logger.log("BbManager", "enqueuePeriodicWorker() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            return;
        }
    }

    /**
     * Queues a one-time ContentSendLimitWorker with no constraints. KEEP leaves an already queued
     * or running one in place and drops this request.
     */
    public final void enqueueContentSendLimit() {
        DebugLog.logger.log("BbManager", "enqueueContentSendLimit() start");
        WorkManager workManager = WorkManager.getInstance(context);

        WorkRequest.Builder baseBuilder = new OneTimeWorkRequest.Builder(ContentSendLimitWorker.class);
        WorkRequest.Builder taggedBuilder = baseBuilder.addTag(AppConstants.getWorkerTag());

        WorkRequest contentSendLimitWorkerRequest = taggedBuilder.build();
        OneTimeWorkRequest request = (OneTimeWorkRequest)contentSendLimitWorkerRequest;

        workManager.enqueueUniqueWork("jp.valnerio.worker.api.ContentSendLimitWorker", ExistingWorkPolicy.KEEP, request);

        // observe the work result on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> observeContentSendLimitWork(workManager, request, this));
        DebugLog.logger.log("BbManager", "enqueueContentSendLimit() end");
    }

    private static final void observeContentSendLimitWork(WorkManager workManager, OneTimeWorkRequest request, BbManager manager) {
        workManager.getWorkInfoByIdLiveData(request.getId()).observeForever(workInfo -> {
                    onContentSendLimitWorkInfo(manager, workInfo);
                }
        );
    }

    /**
     * When the worker ends, whether it succeeded or failed, held beacon content is processed. If
     * both stored coordinates are exactly -1.0, one user status field is set to 0.
     */
    private static final void onContentSendLimitWorkInfo(BbManager manager, WorkInfo workInfo) {
        if (workInfo == null) return;
        DebugLog.logger.log("BbManager", "enqueueContentSendLimit() ContentSendLimitWorker state -> " + workInfo.getState());

        if(workInfo.getState() == WorkInfo.State.SUCCEEDED || workInfo.getState() == WorkInfo.State.FAILED){
            if(workInfo.getState() == WorkInfo.State.FAILED)
            {
                DebugLog.logger.log("BbManager", "enqueueContentSendLimit() Reason -> " + workInfo.getOutputData().getString(FailureReason.FAILURE_REASON.getKey()));
            }
            // Runs on FAILED as well, so held content is handled even when the limit update did
            // not complete.
            BeaconManager.Companion.getInstance(manager.context).handleWaitingBeaconContentInfos();
            PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
            if ((userStatus.getLastLat() == -1.0) && userStatus.getLastLon() == -1.0) {
                UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(),
                        null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null,
                        0, 2097151, null);
            }
        }
    }

    /**
     * Asks Play services for the App Set ID asynchronously and stores the id in user status when
     * the task succeeds. No failure listener is added, so a failed lookup leaves user status
     * unchanged.
     */
    public final void getAppSetID()
    {
        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        // Without an executor, Play services tasks deliver this listener on the main thread.
        task.addOnSuccessListener(appSetIdInfo -> {
            int scope = appSetIdInfo.getScope();
            String appsetId = appSetIdInfo.getId();
            DebugLog.logger.log("BbManager", "AppSetID: " + appsetId + "  scope:"+ scope);

            // Only the App Set ID field is set. The scope is just logged.
            UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(),
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, appsetId, null,
                    null, null, 3932159, null);
        });
    }

    /**
     * The BLE LE system feature is the only check. The Android version is not tested.
     */
    public final boolean isSupportOs() {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    /**
     * A null token is ignored. Any other string, including an empty one, is queued for
     * registration.
     */
    public final void registerFcmToken(String token) {
        DebugLog.logger.log("BbManager", "registerFcmToken() start");
        DebugLog.logger.log("BbManager", "registerFcmToken() new token -> " + token);
        if (token != null)
        {
            enqueueRegisterFcmToken(token);
        }
        DebugLog.logger.log("BbManager", "registerFcmToken() end");
    }

    /**
     * Starts content handling, region monitoring and BLE scanning when every precondition holds.
     * Otherwise it logs the first check that failed and leaves the request pending.
     */
    public final void startMonitoring() {
        DebugLog.logger.log("BbManager", "startMonitoring() start");
        // The request flag is set before any check, so a call blocked by authorization, terms or
        // missing components is retried later by sendNotificationToApp or runInfrequentTask. It
        // is cleared only after a successful start, or by stopMonitoring.
        monitoringRequested = true;

        // The checks run in a fixed order: key authorization, BLE support, terms agreement, then
        // the components created by initialize.
        if (!apiKeyAuthorized) {
            DebugLog.logger.log("BbManager", "startMonitoring() Not Authrized.");
        }
        else if (!isSupportOs()) {
            DebugLog.logger.log("BbManager", "startMonitoring() Not Support OS.");
        }
        else {

            SdkConfigDao configDao = SdkConfigDao.Companion.getInstance();

            AppConfig sdkConfig = configDao.getSdkConfig();

             // Terms block the start only when nothing has been agreed (timestamp 0) and the
             // config does not waive agreement.
             if (BbSettingsDao.Companion.getInstance().getSettings().getAgreementTimeStamp() == 0L && sdkConfig.isAgreementNotRequired() == false) {
                 DebugLog.logger.log("BbManager", "startMonitoring() Not agree to the terms.");
             } else if (null == contentManager || null == beaconMonitor || null == beaconScanner) {
                 // Reached when initialize ran on a device without BLE LE, or never ran.
                 Log.w("BbManager", "startMonitoring() " + "Not Initialized BbManager. Please execute BbManager.initialize().");
             } else {
                 // The flag is set before the components start, so the periodic observers see
                 // monitoring as active from here on.
                 monitoring = true;

                 if (contentManager != null) contentManager.start();
                 if (beaconMonitor != null) beaconMonitor.start();
                 // The scan receives the public notification and foreground options as they are at
                 // this moment. Null boxed values pass through unchanged.
                 if (beaconScanner != null) beaconScanner.startScan(isForeground, notificationIconResId, notificationColor, notificationTitle, notificationMessage, notificationGroupKey, useForegroundService);
                 // Cleared only after all three components have started, which ends the automatic
                 // retries.
                 monitoringRequested = false;
             }
        }
        DebugLog.logger.log("BbManager", "startMonitoring() end");

    }

    /**
     * Stops all three components and clears both flags, so the periodic observers and
     * runInfrequentTask leave monitoring off.
     */
    public final void stopMonitoring() {
        DebugLog.logger.log("BbManager", "stopMonitoring() start");
        // Clearing the request flag here stops any pending automatic retry of startMonitoring.
        monitoringRequested = false;
        monitoring = false;

        // The null checks let this run before initialize has created the components.
        if (contentManager != null) contentManager.stop();
        if (beaconMonitor != null) beaconMonitor.stop();
        if (beaconScanner != null) beaconScanner.stopScan();
        DebugLog.logger.log("BbManager", "stopMonitoring() end");
    }

    /**
     * Handles push data carrying a JSON payload under "valnerio". Its notification_type picks the
     * action: "content" shows a notification from the JSON, and "wakeup" checks conditional
     * content. Any other type, a missing type or bad JSON does nothing.
     */
    public final void onReceiveRemoteMessageData(Map<String, String> data) {
        DebugLog.logger.log("BbManager", "onReceiveRemoteMessageData() start");
        // A null map or a missing "valnerio" entry is logged and ignored.
        String json = data != null ? data.get("valnerio") : null;
        if (json == null) {
            DebugLog.logger.log("BbManager", "onReceiveRemoteMessageData() json is empty.");
        } else {
            // Stays empty when the JSON has no notification_type, which leads to no action below.
            String type = "";
            try {
                // Parse errors are caught, so a malformed payload is only logged and never thrown
                // to the caller.
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("notification_type")) {
                    type = jsonObject.getString("notification_type");
                }
            } catch (Exception e) {
                // A failed parse resets the type to empty, and the branches below then do nothing.
                DebugLog.logger.log("BbManager", "JSONパースエラー json:" + json + " e:" + e);
                type = "";
            }
                // The type match is exact and case-sensitive.
                if (Objects.equals(type, "content")) {
                    BeaconNotificationManager.Companion.getInstance(context).showContentFromJson(json);
                } else if (Objects.equals(type, "wakeup")) {
                    // Uses the shared BeaconManager even when initialize has not stored it in
                    // beaconScanner.
                    BeaconManager scanner = BeaconManager.Companion.getInstance(context);
                    scanner.checkConditionalContentIfNeeded();
                }
        }
        DebugLog.logger.log("BbManager", "onReceiveRemoteMessageData() end");
    }

    /**
     * Runs maintenance at most once per interval unless forced: it retries key authorization, or
     * sends changed extras, restarts scanning and monitoring, resends a pending token and retries
     * a requested start. onAppBecomeActive calls it with isForced true.
     */
    public final void runInfrequentTask(boolean isForced) {
        DebugLog.logger.log("BbManager", "infrequentlyExecutedTask");
        FileLogger.helper.writeLog(context, "infrequentlyExecutedTask");

        /* 前回からの経過時間 */
        long nowMillis = System.currentTimeMillis();


        /* インターバルが経過していなければ何もしない */
        if (isForced==false && nowMillis - lastInfrequentRunMillis < AppConstants.getInfrequentIntervalMillis()) {
            // Example: with an interval of 600000 ms and a last run 300000 ms ago, an unforced
            // call returns here. Since the time is wall-clock time, moving the clock back makes
            // the difference negative, and unforced calls skip until it passes the interval again.
            DebugLog.logger.log("BbManager", "INTERVAL経過してないので処理しない");
            return;
        }
        // The time is recorded before the work, so a call that only retries authorization still
        // counts as a run.
        lastInfrequentRunMillis = nowMillis;

        // While unauthorized, the only step is another key check, queued with KEEP so a check
        // already pending is left in place.
        if (apiKeyAuthorized == false) {
            DebugLog.logger.log("BbManager", "APIKey認証のリトライ");
            enqueueApiKeyWorker(isSupportOs());
        }
        else {
            // Changed extras recorded by setExtraInfo are sent whenever the key is authorized.
            PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
            if(userStatus.isChangedExtra()) {
                enqueueSendLogs();
            }
            // While monitoring is active, the scan, the region monitor and content handling are
            // restarted from their saved state.
            if (isMonitoringActive())
            {
                DebugLog.logger.log("BbManager", "BLEスキャンのリスタート");
                // The scan restarts from its saved configuration, not from the manager's public
                // option fields.
                BeaconManager scanner = BeaconManager.Companion.getInstance(context);
                if (scanner != null) scanner.stopScan();
                if (scanner != null) scanner.restartScanWithSavedConfig();
                if (beaconMonitor != null) beaconMonitor.stop();
                if (beaconMonitor != null) beaconMonitor.start();
                if (contentManager != null) contentManager.start();
                // A token whose DeviceTokenWorker never succeeded is queued again, but only on
                // this monitoring-active path.
                if (pendingFcmToken.length() > 0) {
                    enqueueRegisterFcmToken(pendingFcmToken);
                }
            }
            else if (monitoringRequested) {
                // A start that was requested but blocked is tried again, and it clears the request
                // once it succeeds.
                DebugLog.logger.log("BbManager", "startMonitoring()の再開");
                startMonitoring();
            }
        }
    }

}
