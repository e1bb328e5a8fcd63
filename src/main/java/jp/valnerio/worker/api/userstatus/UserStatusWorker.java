/*
 * WorkManager worker that refreshes the user status from the server. doWork fails early unless the
 * stored API key is non-empty and marked authorised, then posts the key to the user status URL and
 * passes the JSON reply to handleResponse. On an "ok" reply the returned policy goes into the SDK
 * config store, and its status, stamped with the current time, goes into the user status store.
 * Every other outcome fails with a reason under the FailureReason key.
 */
package jp.valnerio.worker.api.userstatus;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import config.AppConstants;

import app.api.FailureReason;
import app.database.BbSettingsDao;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import lombok.SneakyThrows;

import entity.Agreement;
import entity.PushSettings;

import org.json.JSONObject;

import policy.SdkPolicy;

import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.TuplesKt;

import userstatus.UserStatusResponse;

import app.http.DebugLog;
import app.http.HttpUtil;

/**
 * ユーザーステータス取得ワーカー.
 */
public final class UserStatusWorker extends Worker {
    public static final Companion companion = new Companion(null);
    private final Context appContext;

    public UserStatusWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parameters, "workerParameters");
        this.appContext = context;
        DatabaseManager.companion.init(context);
    }

    /**
     * SneakyThrows lets checked exceptions from the post or the stores leave doWork undeclared;
     * nothing in this class catches them.
     */
    @Override
    @SneakyThrows
    public Result doWork() {
        DebugLog.logger.debug("UserStatusWorker", "ユーザーステータス取得開始");
        Agreement settings = BbSettingsDao.Companion.getInstance().getSettings();
        PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
        Result result;
        // The key is checked before authorisation, so a device with neither reports the missing
        // key.
        if (settings.getApiKey().length() == 0) {
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(UserS…to \"Not found API Key.\"))");
            return result;
        }
        // Only 1 counts as authorised; any other value fails without contacting the server.
        if (userStatus.getApikeyAuthorized() != 1) {
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "Not authrised.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(UserS…key to \"Not authrised.\"))");
            return result;
        }
        // The body is one form field, for example key=abc for a stored key abc.
        return handleResponse(HttpUtil.Companion.postJson(AppConstants.getUserStatusUrl(), "key=" + settings.getApiKey()));
    }

    public final Result handleResponse(JSONObject body) {
        UserStatusResponse response = UserStatusResponse.companion.parse(body);
        Result result;
        // A null parse result fails with this fixed reason before any field of the reply is read.
        if (response == null) {
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(UserS…response.body is null.\"))");
            return result;
        }
        // Compared ignoring case, so "OK" also succeeds; a null or other result takes the failure
        // branch with the server's message.
        if (StringsKt.equals(response.getResult(), "ok", true)) {
            SdkPolicy data = response.getData();
            DebugLog.logger.debug("UserStatusWorker", "onPostExecute data:" + data);
            // The config is written before the status, so if the status write throws, the config
            // change is already stored.
            SdkConfigDao.Companion.getInstance().updateFromSdkPolicy(data);
            // Bits 0 to 21 of 4194207 are set except bits 5 and 6, so only the sixth and seventh
            // arguments, the status and the current time in milliseconds, are taken as given; the
            // other twenty use the method's defaults.
            UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, data.getStatus(), System.currentTimeMillis(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 4194207, null);
            DebugLog.logger.debug("UserStatusWorker", "ユーザーステータス取得完了");
            result = Result.success();
            Intrinsics.checkNotNullExpressionValue(result, "success()");
        } else {
            DebugLog.logger.debug("UserStatusWorker", "" + body);
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), response.getMessage())};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(UserS…SON.key to body.message))");
            return result;
        }
        // Reached only from the ok branch; every failure path has already returned.
        return result;
    }

    /**
     * Holds no state; the static field builds it through the marker constructor, which only
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
