/*
 * WorkManager worker that reports one detected beacon to the wildcard beacon endpoint and stores
 * what the server returns. doWork takes the beacon's identity, signal, position and accuracy from
 * the input data and checks the stored API key, its authorisation and the user id in that order.
 * It then posts all of these values as a key=value body. handleResponse parses the JSON reply; on
 * an "ok" result with data it saves contents, groups and the detection through GeoDao, links the
 * returned beacon id to the beacon in BeaconCacheDao, and succeeds with that id as output. Every
 * failure carries its reason under WildcardBeaconResultKey.FAILURE_REASON.
 */
package jp.valnerio.worker.api.wildcardbeacon;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import config.AppConstants;

import app.database.BbSettingsDao;
import app.database.BeaconCacheDao;
import app.database.GeoDao;
import app.database.UserStatusDao;

import database.DatabaseManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import lombok.SneakyThrows;

import entity.Agreement;
import entity.PushSettings;

import org.json.JSONObject;

import response.BeaconResult;

import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.TuplesKt;

import app.http.DebugLog;
import app.http.HttpUtil;
import app.http.JsonFields;

import wildcardbeacon.WildcardBeaconKey;
import wildcardbeacon.WildcardBeaconResponse;
import wildcardbeacon.WildcardBeaconResultKey;

/**
 * ワイルドカードビーコン処理ワーカー.
 */
public final class WildcardBeaconWorker extends Worker {
    public static final Companion companion = new Companion(null);
    private final Context appContext;

    public WildcardBeaconWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "workerParameters");
        this.appContext = context;
        // Called on every construction, before doWork reads settings and status.
        DatabaseManager.companion.init(context);
    }

    /**
     * SneakyThrows lets checked exceptions from the post or the stores propagate out of doWork
     * undeclared; none are caught in this worker.
     */
    @Override
    @SneakyThrows
    public Result doWork() {
        DebugLog.logger.debug("WildcardBeaconWorker", "ワイルドカードビーコン取得開始");
        Agreement settings = BbSettingsDao.Companion.getInstance().getSettings();
        PushSettings userStatus = UserStatusDao.Companion.getInstance().getUserStatus();
        String apiKey = settings.getApiKey();
        long userId = settings.getUserId();
        String uuid = getInputData().getString(WildcardBeaconKey.UUID.getKey());
        // Missing uuid and address become empty strings, so the non-null checks in handleResponse
        // hold for them.
        if (uuid == null) {
            uuid = "";
        }
        // Missing numeric inputs default to 0 or 0.0 and are sent as those values rather than left
        // out.
        int major = getInputData().getInt(WildcardBeaconKey.MAJOR.getKey(), 0);
        int minor = getInputData().getInt(WildcardBeaconKey.MINOR.getKey(), 0);
        int rssi = getInputData().getInt(WildcardBeaconKey.RSSI.getKey(), 0);
        double latitude = getInputData().getDouble(WildcardBeaconKey.LATITUDE.getKey(), 0.0d);
        double longitude = getInputData().getDouble(WildcardBeaconKey.LONGITUDE.getKey(), 0.0d);
        double altitude = getInputData().getDouble(WildcardBeaconKey.ALTITUDE.getKey(), 0.0d);
        String address = getInputData().getString(WildcardBeaconKey.ADDRESS.getKey());
        if (address == null) {
            address = "";
        }
        double accuracyHorizontal = getInputData().getDouble(WildcardBeaconKey.ACCURACY_HORIZONTAL.getKey(), 0.0d);
        double accuracyAltitude = getInputData().getDouble(WildcardBeaconKey.ACCURACY_ALTITUDE.getKey(), 0.0d);
        int timelag = getInputData().getInt(WildcardBeaconKey.TIMELAG.getKey(), 0);
        double detectedDistance = getInputData().getDouble(WildcardBeaconKey.DETECTED_DISTANCE.getKey(), 0.0d);
        // The finder value comes from JsonFields and is appended to every request.
        String finder = JsonFields.Companion.getFinder();
        // All inputs are read before these checks. The checks run in the order key, authorisation,
        // user id, and the first one that fails decides the reason.
        if (apiKey.length() == 0) {
            Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            Result result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc…to \"Not found API Key.\"))");
            return result;
        }
        // Only 1 counts as authorised; anything else fails before any request is made.
        if (userStatus.getApikeyAuthorized() != 1) {
            Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), "Not authrised.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            Result result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc…key to \"Not authrised.\"))");
            return result;
        }
        // A user id of 0 is treated as absent.
        if (userId == 0) {
            Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), "Not found userId.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            Result result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc… to \"Not found userId.\"))");
            return result;
        }
        // Values are concatenated in a fixed order. With uuid U, major 10, minor 2, rssi -60 and
        // no location inputs, the body starts uuid=U&major=10&minor=2&rssi=-60&lat=0.0&lng=0.0.
        // Only uuid, major, minor, address and the two coordinates are passed on for storing.
        return handleResponse(HttpUtil.Companion.postJson(AppConstants.getWildcardBeaconUrl(), "uuid=" + uuid + "&major=" + major + "&minor=" + minor + "&rssi=" + rssi + "&lat=" + latitude + "&lng=" + longitude + "&address=" + address + "&userdevice_id=" + userId + "&key=" + apiKey + "&alt=" + altitude + "&acch=" + accuracyHorizontal + "&acca=" + accuracyAltitude + "&timelag=" + timelag + "&detected_distance=" + detectedDistance + "&finder=" + finder), uuid, major, minor, address, latitude, longitude);
    }

    /**
     * The beacon fields are the ones sent in the request; they key the detection saved in GeoDao
     * and the cache entry in BeaconCacheDao.
     */
    public final Result handleResponse(JSONObject body, String uuid, int major, int minor, String address, double latitude, double longitude) {
        Result result;
        // uuid and address must be non-null; a null throws before the reply is parsed.
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(address, "address");
        WildcardBeaconResponse response = WildcardBeaconResponse.companion.parse(body);
        if (response == null) {
            Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc…response.body is null.\"))");
            return result;
        }
        // Compared ignoring case; a null or other result falls through to the server-message
        // failure at the end.
        if (StringsKt.equals(response.getResult(), "ok", true)) {
            BeaconResult data = response.getData();
            DebugLog.logger.debug("WildcardBeaconWorker", "onPostExecute data:" + data);
            // An ok reply without data is not a success; it falls through to the parse error
            // failure below.
            if (data != null) {
                GeoDao geoDao = GeoDao.Companion.getInstance();
                // All four GeoDao writes and the cache update happen before the success data is
                // built. If any of them throws, the earlier writes stay in place and this method
                // returns no result.
                geoDao.saveContents(data.getContents());
                geoDao.saveUserGroups(data.getUserGroups());
                geoDao.saveBeaconGroups(data.getBeaconGroups());
                geoDao.saveBeaconDetection(uuid, major, minor, address, data);
                // Latitude and longitude are stored only here, with the beacon id the server
                // assigned.
                BeaconCacheDao.Companion.getInstance().assignBeaconId(data.getBeaconId(), uuid, major, minor, address, latitude, longitude);
                DebugLog.logger.debug("WildcardBeaconWorker", "ワイルドカードビーコン取得終了");
                // The returned beacon id is the only output on success, under SUCCESS_BEACON_ID,
                // for whoever observes this work.
                Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.SUCCESS_BEACON_ID.getKey(), data.getBeaconId())};
                Data.Builder dataBuilder = new Data.Builder();
                for (Pair pair : pairs) {
                    dataBuilder.put((String) pair.getFirst(), pair.getSecond());
                }
                Data outputData = dataBuilder.build();
                Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
                return Result.success(outputData);
            }
            Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), "response.body parse error.")};
            Data.Builder dataBuilder = new Data.Builder();
            for (Pair pair : pairs) {
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc…onse.body parse error.\"))");
            return result;
        }
        // A non-ok result: the raw reply is logged and the server's message becomes the failure
        // reason.
        DebugLog.logger.debug("WildcardBeaconWorker", "" + body);
        Pair[] pairs = {TuplesKt.to(WildcardBeaconResultKey.FAILURE_REASON.getKey(), response.getMessage())};
        Data.Builder dataBuilder = new Data.Builder();
        for (Pair pair : pairs) {
            dataBuilder.put((String) pair.getFirst(), pair.getSecond());
        }
        Data outputData = dataBuilder.build();
        Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
        result = Result.failure(outputData);
        Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(Wildc…SON.key to body.message))");
        return result;
    }

    /**
     * Holds no state; the static field is built through the marker constructor, which only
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
