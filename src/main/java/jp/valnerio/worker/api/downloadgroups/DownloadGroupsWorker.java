/*
 * Fetches the download group data for this device and stores it locally as a WorkManager job.
 * doWork checks the stored API key, authorisation, user id and stored expiry in turn, and only
 * when all of them pass does it post the key and user id. parseResponse then replaces the saved
 * contents, user groups and download groups in GeoDao and passes the reply's expiry to
 * UserStatusDao. Every early stop returns failure and none returns retry, so another fetch happens
 * only when the work is enqueued again.
 */
package jp.valnerio.worker.api.downloadgroups;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.beacon.FailureKey;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.GeoDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import app.download.FailureReason;
import app.download.ResponseBody;
import app.download.ResponseData;

import entity.Agreement;
import entity.PushSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import lombok.SneakyThrows;

import org.json.JSONObject;

import app.http.DebugLog;
import app.http.HttpUtil;

public final class DownloadGroupsWorker extends Worker {
    private final Context appContext;
    public static final Companion companion = new Companion(null);

    public DownloadGroupsWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context;
        DatabaseManager.setAppContext(context);
    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        DebugLog.DebugLogger logger = DebugLog.logger;
        logger.d("DownloadGroupsWorker", "DLグループ情報取得開始");
        Agreement agreement = BbSettingsDao.Companion.getInstance().getBbSettings();
        PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
        // The checks run in this order and each one fails at once. An empty API key is reported
        // even when the device is also unauthorised, so only the first unmet condition shows up in
        // the output data.
        if (agreement.getApiKey().length() == 0) {
            return ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Not found API Key.").build());
        } else if (userStatus.getApikeyAuthorized() != 1) {
            return ListenableWorker.Result.failure(new Data.Builder().put(FailureKey.FAILURE_REASON.getKey(), "Not authrised.").build());
        } else if (agreement.getUserId() == 0) {
            return ListenableWorker.Result.failure(new Data.Builder().put(FailureKey.FAILURE_REASON.getKey(), "Not register device.").build());
        } else if (System.currentTimeMillis() / 1000 < userStatus.getDownloadgroupsExpires()) {
            logger.d("DownloadGroupsWorker", "expires前なのでskip");
            // A skip is reported as failure, not success, and its reason names the skip.
            return ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "skip (now < expires)").build());
        } else {
            return parseResponse(HttpUtil.Companion.postJson(AppConstants.getDownloadGroupsUrl(), "key=" + agreement.getApiKey() + "&userdevice_id=" + agreement.getUserId()));
        }
    }

    /**
     * Unlike the device token worker, an unparsable reply here is a failure, not a retry. A status
     * of ok in any letter case succeeds whether or not it carries data, and any other status fails
     * with the server message.
     */
    public final ListenableWorker.Result parseResponse(JSONObject json) {
        ResponseBody body = ResponseBody.Companion.parse(json);
        ListenableWorker.Result workResult;
        if (body == null) {
            workResult = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "response.body is null.").build());
        } else if (StringsKt.equals(body.getStatus(), "ok", true)) {
            DebugLog.logger.d("DownloadGroupsWorker", Intrinsics.stringPlus("onPostExecute data:", body.getData()));
            ResponseData data = body.getData();
            // An ok reply without data stores nothing and never calls updateUserStatus, yet the
            // job still succeeds.
            if (data != null) {
                // Replace the stored download group data with the received one
                GeoDao geoDao = GeoDao.Companion.getInstance();
                // The old data is deleted before saving, so groups the server no longer sends are
                // not kept. Its orphan sweep waits while BeaconWorker stores a beacon list, whose
                // groups have no beacons until its last step.
                synchronized (geoDao) {
                    GeoDao.Companion.getInstance().deleteDownloadGroupData();
                    // Contents are saved before user groups and download groups, all under the
                    // same lock as the delete. Other code that synchronises on this GeoDao
                    // therefore sees either the old set or the whole new one.
                    geoDao.saveContents(data.getContents());
                    geoDao.saveUserGroups(data.getUsergroups());
                    geoDao.saveDownloadGroups(data.getGroups());
                }
                // This runs after the lock is released, so the expiry is passed on only after all
                // three saves have returned.
                UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, data.getExpires(), null, 3145727, null);
            }
            workResult = ListenableWorker.Result.success();
        } else {
            DebugLog.logger.d("DownloadGroupsWorker", Intrinsics.stringPlus("", json));
            workResult = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), body.getMessage()).build());
        }
        return workResult;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
