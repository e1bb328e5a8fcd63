/*
 * Registers a push device token with the server as a WorkManager job. doWork reads the agreement,
 * user status and SDK config from their DAOs and retries until the API key is authorised and the
 * terms are agreed or not required. It then posts the token from the input data together with the
 * stored user id and API key. parseResponse turns the server reply into the job result.
 */
package jp.valnerio.worker.api.devicetoken;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.FailureReason;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import entity.Agreement;
import entity.AppConfig;
import entity.PushSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import lombok.SneakyThrows;

import org.json.JSONObject;

import token.PrefKeys;
import token.TokenResponse;

import app.http.DebugLog;
import app.http.HttpUtil;

public final class DeviceTokenWorker extends Worker {
    private final Context appContext;

    public static final Companion companion = new Companion(null);

    public DeviceTokenWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.appContext = context;
        // Hands the context to DatabaseManager at construction, before any DAO call in doWork.
        DatabaseManager.setAppContext(context);
    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        DebugLog.DebugLogger logger = DebugLog.logger;
        logger.d("DeviceTokenWorker", "デバイストークン登録開始");
        // getRunAttemptCount is 0 on the first run and grows with each retry, so runs with counts
        // 0 through 10 go on, and the twelfth run (count 11) ends with a final failure instead of
        // another retry.
        if (getRunAttemptCount() > 10) {
            ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Limit retry.").build());
            return result;
        }
        Agreement agreement = BbSettingsDao.Companion.getInstance().getBbSettings();
        PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
        AppConfig sdkConfig = SdkConfigDao.Companion.getInstance().getSdkConfig();
        // Both unmet conditions below return retry rather than failure, so the job keeps waiting,
        // and each wait counts toward the retry limit above.
        if (userStatus.getApikeyAuthorized() == 1) {
            if (agreement.getAgreementTimeStamp() > 0 || sdkConfig.isAgreementNotRequired()) {
                String token = getInputData().getString(PrefKeys.TOKEN.getKey());
                // Retrying cannot supply a missing token, so the job fails at once.
                if (token == null) {
                    ListenableWorker.Result result = ListenableWorker.Result.failure(new Data.Builder().put(FailureReason.FAILURE_REASON.getKey(), "Not found token.").build());
                    return result;
                }
                String param = "token=" + token + "&userdevice_id=" + agreement.getUserId() + "&key=" + agreement.getApiKey();
                // The token and the API key are masked in the log
                logger.d("DeviceTokenWorker", Intrinsics.stringPlus("param: ", "token=***&userdevice_id=" + agreement.getUserId() + "&key=***"));
                // postJson's reply goes straight to parseResponse; an exception from the request
                // is not caught here and leaves doWork through @SneakyThrows.
                return parseResponse(HttpUtil.Companion.postJson(AppConstants.getDeviceTokenUrl(), param));
            } else {
                ListenableWorker.Result retry = ListenableWorker.Result.retry();
                return retry;
            }
        } else {
            ListenableWorker.Result retry = ListenableWorker.Result.retry();
            return retry;
        }
    }

    /**
     * A reply that TokenResponse cannot parse gives retry, and a status of ok in any letter case
     * (ok, OK, Ok) gives success. Any other status gives failure, with the server message under
     * the failure reason key.
     */
    public final ListenableWorker.Result parseResponse(JSONObject json) {
        ListenableWorker.Result workResult;
        TokenResponse body = TokenResponse.companion.fromJson(json);
        if (body == null) {
            workResult = ListenableWorker.Result.retry();
        } else if (StringsKt.equals(body.getStatus(), "ok", true)) {
            DebugLog.logger.d("DeviceTokenWorker", "デバイストークン登録完了");
            workResult = ListenableWorker.Result.success();
        } else {
            DebugLog.logger.d("DeviceTokenWorker", Intrinsics.stringPlus("", json));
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
