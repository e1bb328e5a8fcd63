/*
 * Uploads queued logs from the local SQLite store as a WorkManager job, guarded by a lock kept in
 * shared preferences. doWork takes the lock, checks the API key, authorisation and user id, then
 * fills one send budget with user agent, contents, beacon and location logs in that order. It
 * posts them with device details when there is data, when the send interval has passed or when the
 * extras changed. onSendSucceeded deletes the sent records, while onSendFailed puts the user
 * agents back and raises the error count. Every path past the lock check that returns a result
 * sets the lock back to STOP.
 */
package jp.valnerio.worker.api.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.FailureReason;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.SQLiteManager;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import entity.Agreement;
import entity.AppConfig;
import entity.BeaconLogRecord;
import entity.ContentsLogRecord;
import entity.LocationLogRecord;
import entity.PushSettings;
import entity.UserAgentRecord;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import lombok.SneakyThrows;

import notification.BeaconNotificationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import delegate.LongPreference;
import delegate.StringPreference;

import sendlog.LogResponse;

import status.MonitoringStatus;

import preference.PreferenceProvider;

import app.http.DebugLog;
import app.http.HttpUtil;
import app.http.JsonFields;
import app.http.PermissionUtil;

public final class SendLogWorker extends Worker {
    private final Context appContext;
    /**
     * Taken once, in seconds, when the worker is built. Each of the three load calls gets this
     * same value, so they share one reference time for the whole run.
     */
    private final long startTimeSeconds;
    private final SharedPreferences prefs;
    /**
     * Cross-run lock status stored in shared preferences under a fixed key, so every SendLogWorker
     * instance reads and writes the same value. The empty default means no run has set it yet.
     */
    private final StringPreference runningStatusPref;
    /**
     * Time in milliseconds at which the current holder set RUNNING. Its default of 0 makes an
     * unset value look older than the three-minute limit.
     */
    private final LongPreference lockStartTimePref;

    public static final Companion companion = new Companion(null);

    /**
     * Property references handed to the preference delegates: index 0 goes with the status
     * preference and index 1 with the lock time, matching the getters and setters below.
     */
    static final KProperty<?>[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(SendLogWorker.class, "runningSendLogWorker", "getRunningSendLogWorker()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(SendLogWorker.class, "lockStartTimeInMillis", "getLockStartTimeInMillis()J", 0))};

    public SendLogWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context;
        this.prefs = PreferenceProvider.getDefaultSharedPreferences(context);
        this.runningStatusPref = new StringPreference(this.prefs, "key.bb.workmanager.sendlog.status", "");
        this.lockStartTimePref = new LongPreference(this.prefs, "key.bb.workmanager.sendlog.lockStartTimeInMillis", 0L);
        DatabaseManager.setAppContext(context);
        this.startTimeSeconds = System.currentTimeMillis() / 1000;
    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        DebugLog.DebugLogger logger = DebugLog.logger;
        logger.d("SendLogWorker", "ログ送信開始");
        // A run that finds the lock held never sends and still returns success, so WorkManager
        // does not retry it.
        if (Intrinsics.areEqual(getRunningSendLogWorker(), MonitoringStatus.RUNNING.getKey())) {
            Log.i("SendLogWorker", "既に起動中のため中断");
            // A lock held for more than three minutes is released
            if (System.currentTimeMillis() - getLockStartTimeInMillis() > 180000) {
                Log.i("SendLogWorker", "長時間ロックされているため解除");
                // Only the lock is released here; this run still returns without sending, and the
                // next run is the one that proceeds. A lock set 200000 ms ago (over 180000) is
                // cleared, while one set 60000 ms ago is kept. This release also frees a lock left
                // RUNNING by a run that ended without resetting it.
                setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
            }
            ListenableWorker.Result result = ListenableWorker.Result.success();
            return result;
        }
        setRunningSendLogWorker(MonitoringStatus.RUNNING.getKey());
        // The lock time is stored right after the status, so the staleness check above measures
        // from this run's start.
        setLockStartTimeInMillis(System.currentTimeMillis());
        PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
        Agreement agreement = BbSettingsDao.Companion.getInstance().getBbSettings();
        AppConfig sdkConfig = SdkConfigDao.Companion.getInstance().getSdkConfig();
        // Each of these three failures releases the lock before returning, because nothing has
        // been loaded or sent yet.
        if (agreement.getApiKey().length() == 0) {
            setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
            ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Not found API Key.").build());
            return result;
        } else if (userStatus.getApikeyAuthorized() != 1) {
            logger.d("SendLogWorker", "Not authrised");
            setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
            return ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Not authrised.").build());
        } else if (agreement.getUserId() == 0) {
            setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
            ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Not found userId.").build());
            return result;
        } else {
            long priorityLogSendLimit = sdkConfig.getMaxNumberOfLogs();
            // User agents are popped first and take their share of the budget before the other
            // logs. With a limit of 100, 10 user agents, 30 contents and 50 beacons, the contents
            // call gets 90, the beacon call 60 and the location call 10.
            List<UserAgentRecord> userAgents = SQLiteManager.Companion.getInstance().popUserAgentLogs(priorityLogSendLimit);
            List<ContentsLogRecord> contents = SQLiteManager.Companion.getInstance().loadContentsLogs(this.startTimeSeconds, priorityLogSendLimit - userAgents.size());
            List<BeaconLogRecord> beaconLoads = SQLiteManager.Companion.getInstance().loadBeaconLogs(this.startTimeSeconds, (priorityLogSendLimit - userAgents.size()) - contents.size());
            List<LocationLogRecord> locationLoads = SQLiteManager.Companion.getInstance().loadLocationLogs(this.startTimeSeconds, ((priorityLogSendLimit - userAgents.size()) - contents.size()) - beaconLoads.size());
            JSONArray userAgentResults = JsonFields.Companion.userAgentsToJson(userAgents);
            JSONArray contentsResults = JsonFields.Companion.contentsToJson(contents);
            JSONArray beaconResults = JsonFields.Companion.beaconsToJson(beaconLoads);
            JSONArray locationResults = JsonFields.Companion.locationsToJson(locationLoads);
            int allCountTotal = beaconLoads.size() + contents.size() + locationLoads.size() + userAgents.size();
            // A request goes out when any record was loaded, when more than getLogSendInterval
            // milliseconds have passed since the last send, or when the extras changed. In the
            // last two cases all four arrays may be empty.
            if (allCountTotal > 0 || System.currentTimeMillis() - userStatus.getLastSendLogsTime() > AppConstants.getLogSendInterval() || userStatus.isChangedExtra()) {
                logger.d("SendLogWorker", "ログ送信実行");
                // Record the time of this send
                UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, System.currentTimeMillis(), null, null, null, null, null, 4128767, null);
                JSONObject sendJsonObject = new JSONObject();
                // Flags are sent as 1 or 0, and terms_agreed is 1 only for a positive agreement
                // timestamp. location_enabled sends the key of the permission state, not a number.
                sendJsonObject.put("key", agreement.getApiKey()).put("device_time", System.currentTimeMillis()).put("userdevice_id", agreement.getUserId()).put("adid", JsonFields.Companion.getAdid(this.appContext)).put("manufacturer", Build.MANUFACTURER).put("model", JsonFields.Companion.getModel()).put("os", Intrinsics.stringPlus("Android", Build.VERSION.RELEASE)).put("language", JsonFields.Companion.getLanguage(this.appContext)).put("country", JsonFields.Companion.getCountry(this.appContext)).put("sdk", AppConstants.getSdkVersion()).put("terms_agreed", agreement.getAgreementTimeStamp() > 0 ? 1 : 0).put("location_enabled", PermissionUtil.helper.getLocationPermission(getApplicationContext()).getKey()).put("bluetooth_enabled", JsonFields.Companion.isBluetoothEnabled() ? 1 : 0).put("notification_enabled", JsonFields.Companion.isNotificationEnabled(this.appContext, BeaconNotificationManager.Companion.getInstance(this.appContext).getChannelId()) ? 1 : 0).put("beacons", beaconResults).put("contents", contentsResults).put("locations", locationResults).put("useragents", userAgentResults).put("extra1", agreement.getExtra1()).put("extra2", agreement.getExtra2());
                // The API key is left out of the logged copy
                JSONObject logJsonObject = new JSONObject(sendJsonObject.toString());
                logJsonObject.remove("key");
                logger.d("SendLogWorker", Intrinsics.stringPlus("sendJson: ", logJsonObject));
                JSONObject body = HttpUtil.Companion.postJson(AppConstants.getSendLogUrl(), sendJsonObject.toString());
                LogResponse logResponse = LogResponse.companion.fromJson(body);
                // A reply that LogResponse cannot parse and one whose status is not exactly OK
                // (case-sensitive, so ok fails) both take the failure path.
                if (logResponse == null) {
                    // On either failure, the loaded records are not deleted and the popped user
                    // agent is held again, so a later run can send them again.
                    onSendFailed(userStatus.getSendlogErrorCount(), userAgents);
                    ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "response.body is null.").build());
                    return result;
                } else if (!Intrinsics.areEqual(logResponse.getStatus(), "OK")) {
                    onSendFailed(userStatus.getSendlogErrorCount(), userAgents);
                    ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), logResponse.getMessage()).build());
                    return result;
                } else {
                    // Only the beacon, contents and location lists loaded above are passed for
                    // deletion; the user agents are not passed here.
                    onSendSucceeded(beaconLoads, contents, locationLoads);
                }
            } else {
                logger.d("SendLogWorker", "ログ送信しない");
                setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
            }
            logger.d("SendLogWorker", "ログ送信完了");
            // Both the sent and the not-sent paths end here with success.
            ListenableWorker.Result result = ListenableWorker.Result.success();
            return result;
        }
    }

    private final long getLockStartTimeInMillis() {
        // Reads the lock time through the Long delegate; it is 0 when never set.
        return this.lockStartTimePref.getValue(this, delegatedProperties[1]).longValue();
    }

    private final String getRunningSendLogWorker() {
        // Reads the shared lock status through the String delegate; it is empty when never set.
        return this.runningStatusPref.getValue(this, delegatedProperties[0]);
    }

    /**
     * retryCount is the error count read near the start of doWork, so a stored 2 becomes 3. Each
     * user agent string is stored back one call at a time before the count is written and the lock
     * released.
     */
    private final void onSendFailed(int retryCount, List<UserAgentRecord> userAgents) {
        DebugLog.DebugLogger logger = DebugLog.logger;
        for (UserAgentRecord userAgent : userAgents) {
            SQLiteManager.Companion.getInstance().setUserAgent(userAgent.getUserAgent());
        }
        int errorCount = retryCount + 1;
        logger.d("SendLogWorker", Intrinsics.stringPlus("ログ送信エラー回数: ", errorCount));
        // Store the increased send error count
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, errorCount, null, null, null, null, null, null, 4161535, null);
        setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
    }

    /**
     * Deletes exactly the lists that were loaded and sent, so records added to the store during
     * the request stay for a later run.
     */
    private final void onSendSucceeded(List<BeaconLogRecord> beacons, List<ContentsLogRecord> contents, List<LocationLogRecord> locations) {
        SQLiteManager sqliteManager = SQLiteManager.Companion.getInstance();
        sqliteManager.deleteBeaconLogs(beacons);
        sqliteManager.deleteContentsLogs(contents);
        sqliteManager.deleteLocationLogs(locations);
        // Reset the send error count and the pending send flag
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, null, null, null, Boolean.FALSE, null, null, 3637247, null);
        setRunningSendLogWorker(MonitoringStatus.STOP.getKey());
    }

    private final void setLockStartTimeInMillis(long timeInMillis) {
        // Writes through the delegate into shared preferences, so later worker instances see the
        // new lock time.
        this.lockStartTimePref.setValue(this, delegatedProperties[1], Long.valueOf(timeInMillis));
    }

    private final void setRunningSendLogWorker(String status) {
        // Writes through the delegate into shared preferences, so later worker instances see the
        // new status.
        this.runningStatusPref.setValue(this, delegatedProperties[0], status);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
