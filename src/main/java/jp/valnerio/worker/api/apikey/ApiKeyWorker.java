/*
 * Builds a registration request from the stored agreement, device attributes and permission flags,
 * posts it to the API key URL and passes the JSON reply to handleResponse. doWork gathers every
 * value before it checks the key, and an empty key ends the run with a failure whose reason sits
 * under the FailureReason key. handleResponse turns an "ok" reply into SDK config updates, an
 * authorized user status and, when present, a stored device id. Any other outcome becomes a
 * failure carrying a reason string.
 */
package jp.valnerio.worker.api.apikey;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.FailureReason;
import app.api.ResponseBody;
import app.api.ResponseData;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import entity.Agreement;

import lombok.SneakyThrows;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import notification.BeaconNotificationManager;

import org.json.JSONObject;

import enums.AuthorizationState;

import app.http.DebugLog;
import app.http.HttpUtil;
import app.http.JsonFields;
import app.http.PermissionUtil;

/**
 * Registers the device with the API key and stores the settings returned by the server.
 */
public final class ApiKeyWorker extends Worker {
    public static final Companion companion = new Companion(null);
    private final Context appContext;

    public ApiKeyWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);

        this.appContext = context;
        // Set in the constructor so it is already in place when doWork fetches its DAO instances.
        DatabaseManager.setAppContext(context);

    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {

        DebugLog.Companion.debug("ApiKeyWorker", "APIキー認証開始");
        BbSettingsDao bbSettingsDao = BbSettingsDao.Companion.getInstance();
        Agreement agreement = bbSettingsDao.getBbSettings();
        String apiKey = agreement.getApiKey();
        long userDeviceId = agreement.getUserId();

        // A stored user id of 0 means no device has been registered yet, so it sends newdevice=1
        // and user_device_id=0; for a stored id of 42 it sends newdevice=0 and user_device_id=42.
        boolean isNewDevice = userDeviceId == 0;
        String isNewDeviceValue = isNewDevice ? "1" : "0";
        // Any positive agreement timestamp gives "1"; a timestamp of 0 or below gives "0".
        String agreedTime = agreement.getAgreementTimeStamp() > 0 ? "1" : "0";

        JsonFields.Companion jsonFields = JsonFields.Companion;
        String adid = jsonFields.getAdid(this.appContext);
        String model = jsonFields.getModel();
        String manufacturer = Build.MANUFACTURER;
        // There is no separator, so a release of "13" produces "Android13".
        String os = Intrinsics.stringPlus("Android", Build.VERSION.RELEASE);
        String language = jsonFields.getLanguage(this.appContext);
        String country = jsonFields.getCountry(this.appContext);

        String sdkVersion = AppConstants.getSdkVersion();
        // The permission state is sent as its integer key rather than as a yes/no flag.
        int locationFlag = PermissionUtil.helper.getLocationPermission(this.appContext).getKey();
        int bluetoothFlag = jsonFields.isBluetoothEnabled() ? 1 : 0;
        BeaconNotificationManager beaconNotificationManager = BeaconNotificationManager.Companion.getInstance(this.appContext);
        int notificationFlag = jsonFields
                .isNotificationEnabled(this.appContext, beaconNotificationManager.getChannelId()) ? 1 : 0;

        // This check runs only after all device values have been read, and nothing is posted when
        // it fails.
        if (apiKey.length() == 0) {
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }

        // The parameters are joined in this fixed order, and user_device_id is sent even when it
        // is 0.
        String params = "key=" + apiKey + "&newdevice=" + isNewDeviceValue
                + "&adid=" + adid
                + "&manufacturer=" + manufacturer
                + "&model=" + model
                + "&os=" + os
                + "&language=" + language
                + "&country=" + country
                + "&sdk=" + sdkVersion
                + "&terms_agreed=" + agreedTime
                + "&location_enabled=" + locationFlag
                + "&bluetooth_enabled=" + bluetoothFlag
                + "&notification_enabled=" + notificationFlag
                + "&user_device_id=" + userDeviceId;


        // The reply goes straight to handleResponse, which decides the worker result.
        return handleResponse(HttpUtil.Companion.postJson(AppConstants.getApiKeyUrl(), params));
    }

    // データベース更新
    public final ListenableWorker.Result handleResponse(JSONObject json) {

        // A reply that cannot be parsed into a body fails with a fixed reason and leaves every
        // stored setting unchanged.
        ResponseBody body = ResponseBody.parser.parse(json);
        if (body == null) {
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }

        ListenableWorker.Result result;


        // The status comparison ignores case, so "ok", "OK" and "Ok" all count as success.
        if (StringsKt.equals(body.getStatus(), "ok", true)) {
            ResponseData responseData = body.getData();

            DebugLog.Companion.debug("ApiKeyWorker", Intrinsics.stringPlus("onPostExecute data:", responseData));

            // SDK settings from the reply are stored before the user status is marked authorized.
            SdkConfigDao.Companion.getInstance()
                    .updateFromSdkSettings(responseData);

            // the mask marks the arguments that keep their default values
            UserStatusDao.updateUserStatus$default(UserStatusDao.Companion.getInstance(), null, null, null, null, null, null, null, null, null, null, AuthorizationState.AUTHORIZED, null, null, null, null, null, null, null, null, null, null, null, 4193279, null);

            // Only a positive id is stored. A null or 0 id leaves BbSettings as it was, so a
            // device still at 0 sends newdevice=1 again on the next run.
            if (responseData.getUserDeviceId() != null && responseData.getUserDeviceId() > 0) {
                BbSettingsDao.updateBbSettings$default(BbSettingsDao.Companion.getInstance(),
                        responseData.getUserDeviceId(), null, null, null, null, null, 62, null);

                Log.d("BbManagedService", Intrinsics.stringPlus("userdevice_id: ", responseData.getUserDeviceId()));
            }

            result = ListenableWorker.Result.success();

        } else {

            // The full JSON is logged, while the failure data carries only the server's message.
            DebugLog.Companion.debug("ApiKeyWorker", Intrinsics.stringPlus("", json));

            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), body.getMessage())};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            return ListenableWorker.Result.failure(dataBuilder.build());
        }


        // Only the "ok" branch reaches this line, because every other path returns early.
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
