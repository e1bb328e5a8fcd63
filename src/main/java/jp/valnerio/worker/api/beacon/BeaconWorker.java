/*
 * Fetches the beacon list for the device's last known position and stores it locally. A running
 * flag and a lock timestamp kept in SharedPreferences stop overlapping runs, across worker
 * instances as well. doWork checks the API key, authorization and device registration in that
 * order. It skips the request when beacons are already stored and no force update was asked for,
 * then posts key, device id, coordinates, range and detected beacon. handleResponse applies the
 * reply to preferences, user status, holidays and GeoDao, and it also resets the running flag, so
 * it can be called on its own.
 */
package jp.valnerio.worker.api.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.beacon.EventKey;
import app.beacon.FailureKey;
import app.beacon.ResponseBody;
import app.beacon.ResponseData;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.GeoDao;
import app.database.HolidayDao;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import delegate.LongPreference;
import delegate.StringPreference;

import entity.Agreement;
import entity.PushSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import preference.PreferenceProvider;

import status.MonitoringStatus;

import app.http.DebugLog;
import app.http.HttpUtil;
import app.http.PrefsUtil;

public final class BeaconWorker extends Worker {
    /**
     * The getters and setters pick these references by index, 0 for the running flag and 1 for the
     * lock time, so the order here has to match them.
     */
    static final KProperty<?>[] delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(BeaconWorker.class, "runningMonitoringBeaconsWorker", "getRunningMonitoringBeaconsWorker()Ljava/lang/String;", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(BeaconWorker.class, "lockStartTimeInMillis", "getLockStartTimeInMillis()J", 0))
    };
    public static final Companion companion = new Companion(null);
    private final Context appContext;
    private final SharedPreferences prefs;
    private final StringPreference statusPref;
    private final LongPreference lockPref;

    public BeaconWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context;
        this.prefs = PreferenceProvider.getPreferences(context);
        // The flag defaults to "", which never equals the running key, so a fresh install is
        // treated as not running.
        this.statusPref = new StringPreference(this.prefs, "key.bb.workmanager.monitoringbeacons.status", "");
        // The lock time defaults to 0, so an old "running" flag with no stored time is judged
        // stale at once.
        this.lockPref = new LongPreference(this.prefs, "key.bb.workmanager.monitoringbeacons.lockStartTimeInMillis", 0L);
        DatabaseManager.setAppContext(context);
    }

    private final long getLockStartTimeInMillis() {
        return this.lockPref.getValue(this, delegatedProperties[1]);
    }

    private final String getRunningMonitoringBeaconsWorker() {
        return this.statusPref.getValue(this, delegatedProperties[0]);
    }

    private final void setLockStartTimeInMillis(long timeInMillis) {
        this.lockPref.setValue(this, delegatedProperties[1], timeInMillis);
    }

    private final void setRunningMonitoringBeaconsWorker(String status) {
        this.statusPref.setValue(this, delegatedProperties[0], status);
    }

    @Override // androidx.work.Worker
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        ListenableWorker.Result result;
        DebugLog.Companion.debug("BeaconWorker", "ビーコンリスト取得開始");
        // another run holds the lock; a lock older than three minutes is released
        if (Intrinsics.areEqual(getRunningMonitoringBeaconsWorker(), MonitoringStatus.RUNNING.getKey())) {
            Log.i("BeaconWorker", "既に起動中のため中断");
            // Example: a lock set 200000 ms ago is more than 180000 ms old, so the flag resets to
            // STOP. This run still returns success without fetching, and only a later run does the
            // work. If a run throws after taking the lock, this rule is all that frees the flag.
            if (System.currentTimeMillis() - getLockStartTimeInMillis() > TimeUnit.MINUTES.toMillis(3L)) {
                Log.i("BeaconWorker", "長時間ロックされているため解除");
                setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            }
            return ListenableWorker.Result.success();
        }
        // The flag and its start time are written before any check, so a concurrent run sees
        // RUNNING. Each early return below puts the flag back to STOP.
        setRunningMonitoringBeaconsWorker(MonitoringStatus.RUNNING.getKey());
        setLockStartTimeInMillis(System.currentTimeMillis());
        Agreement agreement = BbSettingsDao.Companion.getInstance().getBbSettings();
        PushSettings pushSettings = UserStatusDao.Companion.getInstance().getUserStatus();
        // When the input data lacks either key, the value is 0, so the request sends detect=0 and
        // a normal, non-forced update is assumed.
        int detectedBeaconId = getInputData().getInt(EventKey.DETECTED_BEACON_ID.getKey(), 0);
        int forceUpdate = getInputData().getInt(EventKey.FORCE_UPDATE.getKey(), 0);
        if (agreement.getApiKey().length() == 0) {
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            Pair[] pairs = {TuplesKt.to(FailureKey.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }
        // Only a value of exactly 1 counts as authorized.
        if (pushSettings.getApikeyAuthorized() != 1) {
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            Pair[] pairs = {TuplesKt.to(FailureKey.FAILURE_REASON.getKey(), "Not authrised.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }
        if (agreement.getUserId() == 0) {
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            Pair[] pairs = {TuplesKt.to(FailureKey.FAILURE_REASON.getKey(), "Not register device.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }
        // Without a force update, an existing local beacon list is kept as it is and no request is
        // made.
        if (forceUpdate == 0 && GeoDao.Companion.getInstance().countBeacons() > 0) {
            DebugLog.Companion.debug("jp.valnerio.worker.api.beacon.BeaconWorker", "force_update==0 かつビーコンリストが存在するので無視");
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            return ListenableWorker.Result.success();
        }
        UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, Long.valueOf(System.currentTimeMillis()), null, null, Double.valueOf(pushSettings.getLastLon()), Double.valueOf(pushSettings.getLastLat()), Long.valueOf(System.currentTimeMillis()), null, null, null, null, null, null, null, 4165119, null);
        // This range is the value the previous reply stored in handleResponse, so each reply sets
        // the range for the next request.
        int range = PrefsUtil.helper.getInt(this.appContext, AppConstants.getPrefsName(), AppConstants.getRangeKey());
        String params = "key=" + agreement.getApiKey() + "&userdevice_id=" + agreement.getUserId() + "&lat=" + pushSettings.getLastLat() + "&lng=" + pushSettings.getLastLon() + "&range=" + range + "&detect=" + detectedBeaconId;
        // Every occurrence of the API key in the parameter string is replaced before logging.
        Log.i("BeaconWorker", Intrinsics.stringPlus("param: ", params.replace(agreement.getApiKey(), "***")));
        JSONObject response = HttpUtil.Companion.postJson(AppConstants.getBeaconUrl(), params);
        // The flag is cleared as soon as the request returns, so storing the reply below is no
        // longer covered by the preference lock.
        setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
        DebugLog.Companion.debug("BeaconWorker", "ビーコンリスト取得終了");
        // The list is stored in several steps, its beacons last. DownloadGroupsWorker's orphan
        // sweep takes the same GeoDao, so it never falls between the steps.
        synchronized (GeoDao.Companion.getInstance()) {
            result = handleResponse(response);
        }
        return result;
    }

    public final ListenableWorker.Result handleResponse(JSONObject json) throws JSONException {
        ResponseBody body = ResponseBody.parser.parse(json);
        if (body == null) {
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            Pair[] pairs = {TuplesKt.to(FailureKey.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }
        // Stale beacons are deleted for any parsable body, before the status is checked, including
        // one that later fails.
        GeoDao.Companion.getInstance().deleteNonDetectedBeacons();
        // The match is exact and case-sensitive, so "ok" fails here even though ApiKeyWorker
        // accepts it.
        if (!Intrinsics.areEqual(body.getStatus(), "OK")) {
            setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
            Pair[] pairs = {TuplesKt.to(FailureKey.FAILURE_REASON.getKey(), body.getMessage())};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }
        if (!Intrinsics.areEqual("bb_product", "bb_product") || Intrinsics.areEqual("release", "debug")) {
            PushSettings pushSettings = UserStatusDao.Companion.getInstance().getUserStatus();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            PrefsUtil.helper.putString(this.appContext, AppConstants.getLogPrefsName(), AppConstants.getLogKey(), simpleDateFormat.format(new Date()) + '\n' + pushSettings.getLastLat() + ',' + pushSettings.getLastLon() + '\n' + (json == null ? null : json.getJSONObject("data")));
        }
        // In debug mode it stores a text snapshot with the current time, the last coordinates and
        // the "data" object. optJSONObject yields null when "data" is missing, so "null" is
        // written in that case.
        if (SdkConfigDao.Companion.getInstance().getSdkConfig().getEnableDebugMode() == 1) {
            PushSettings pushSettings = UserStatusDao.Companion.getInstance().getUserStatus();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SdkConfigDao.Companion.getInstance().updateBeaconList(simpleDateFormat.format(new Date()) + '\n' + pushSettings.getLastLat() + ',' + pushSettings.getLastLon() + '\n' + (json == null ? null : json.optJSONObject("data")));
        }
        ResponseData data = body.getData();
        // A reply without data still succeeds but changes nothing that is stored.
        if (data != null) {
            // A zero or negative interval is ignored, while a range of 0 is stored; for example,
            // interval 0 with range 0 keeps the old interval and sets the range to 0.
            if (data.interval() > 0) {
                DebugLog.Companion.debug("BeaconWorker", Intrinsics.stringPlus("next interval:", Integer.valueOf(data.interval())));
                PrefsUtil.helper.putInt(this.appContext, AppConstants.getPrefsName(), AppConstants.getIntervalKey(), data.interval());
            }
            if (data.range() >= 0) {
                PrefsUtil.helper.putInt(this.appContext, AppConstants.getPrefsName(), AppConstants.getRangeKey(), data.range());
            }
            UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), data.locationDistanceThreshold(), data.maskBeaconId(), data.maskRssi(), data.locationDigits(), data.attributeParams(), null, null, 0L, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 4194144, null);
            HolidayDao.Companion.getInstance().replaceHolidays(data.holiday());
            GeoDao geoDao = GeoDao.Companion.getInstance();
            geoDao.saveContents(data.contents());
            geoDao.saveUserGroups(data.usergroups());
            // The default group is removed before the server's groups are saved, so this call
            // never deletes a group that comes with the same reply.
            geoDao.deleteDefaultBeaconGroup();
            geoDao.saveBeaconGroups(data.groups());
            geoDao.saveGeofences(data.geofences());
            geoDao.saveBeacons(data.beacons());
        }
        // The flag is reset here as well, so a direct call to handleResponse also leaves it at
        // STOP.
        setRunningMonitoringBeaconsWorker(MonitoringStatus.STOP.getKey());
        DebugLog.Companion.debug("BeaconWorker", "ビーコンリスト取得終了");
        return ListenableWorker.Result.success();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
