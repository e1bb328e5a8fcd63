/*
 * Fetches a page of notified content for the current user and keeps the raw reply in
 * SharedPreferences. doWork reads the paging and filter values from the worker's input data and
 * the API key and user id from the stored settings record. It posts them to the notified-content
 * URL and hands the JSON reply to handleResponse. On an "ok" status, handleResponse saves the
 * whole reply text through setNotifiedContentResponse. Every failure returns output data with one
 * entry under the failure-reason key, whose text tells which check failed.
 */
package jp.valnerio.worker.api.content;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import config.AppConstants;
import app.database.BbSettingsDao;
import database.DatabaseManager;
import delegate.StringPreference;
import app.http.DebugLog;
import app.http.HttpUtil;
import entity.Agreement;
import preference.PreferenceProvider;
import app.push.ErrorKey;
import app.push.RequestKey;
import app.push.ResponseBody;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class NotifiedContentWorker extends Worker {
    /**
     * Holds a single property reference, which setNotifiedContentResponse passes to the
     * StringPreference as the property being written; index 0 is the only entry.
     */
    static final KProperty<?>[] properties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(NotifiedContentWorker.class, "notifiedContentResponse", "getNotifiedContentResponse()Ljava/lang/String;", 0))};
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Writes into the provider's SharedPreferences under AppConstants.getPreferenceKey(), with ""
     * as the default value.
     */
    private final StringPreference responseStore;

    public NotifiedContentWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "workerParameters");
        this.context = context;
        SharedPreferences pref = PreferenceProvider.getPreferences(context);
        this.prefs = pref;
        Intrinsics.checkNotNullExpressionValue(pref, "pref");
        String preferenceKey = AppConstants.getPreferenceKey();
        this.responseStore = new StringPreference(pref, preferenceKey, "");
        // Set in the constructor so the DAOs used by doWork already have an application context
        // when the worker runs.
        DatabaseManager.setAppContext(context);
    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        Pair[] pairs;
        ListenableWorker.Result failure;
        DebugLog.Companion.debug("NotifiedContentWorker", "通知コンテンツ取得開始");
        Agreement bbSettings = BbSettingsDao.Companion.getInstance().getBbSettings();
        // Each missing int input falls back to 0. A missing string input comes back as null, and
        // string concatenation then writes it into params as the text null.
        int sendCategory = getInputData().getInt(RequestKey.SEND_CATEGORY.getKey(), 0);
        int page = getInputData().getInt(RequestKey.PAGE.getKey(), 0);
        int pageSize = getInputData().getInt(RequestKey.PAGE_SIZE.getKey(), 0);
        String from = getInputData().getString(RequestKey.FROM.getKey());
        String to = getInputData().getString(RequestKey.TO.getKey());
        int userIdType = getInputData().getInt(RequestKey.USER_ID_TYPE.getKey(), 0);
        String extra = getInputData().getString(RequestKey.EXTRA.getKey());
        String apiKey = bbSettings.getApiKey();
        long userId = bbSettings.getUserId();
        // The API key is checked before the user id, so when both are missing the reason is "Not
        // found API Key.".
        if (apiKey.length() == 0) {
            pairs = new Pair[]{TuplesKt.to(ErrorKey.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder builder = new Data.Builder();
            // The pair array always has exactly one element, so the output Data holds one entry:
            // the failure reason.
            for (int i = 0; i < 1; i++) {
                Pair pair = pairs[i];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Notif…to \"Not found API Key.\"))");
        } else if (userId == 0) {
            pairs = new Pair[]{TuplesKt.to(ErrorKey.FAILURE_REASON.getKey(), "Not found userId.")};
            Data.Builder builder = new Data.Builder();
            for (int i = 0; i < 1; i++) {
                Pair pair = pairs[i];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Notif… to \"Not found userId.\"))");
        } else {
            // Kept separate so its length marks where the key part ends. For apiKey "abc", keyParam is
            // "key=abc" (7 chars), so the log starts at "&userdevice_id=".
            String keyParam = "key=" + apiKey;
            // Values are joined as they stand, without encoding. For example, key abc, user 42,
            // category 2, page 1, size 20 gives
            // "key=abc&userdevice_id=42&send_category=2&page=1&page_size=20&from=...".
            String params = keyParam + "&userdevice_id=" + userId + "&send_category=" + sendCategory + "&page=" + page + "&page_size=" + pageSize + "&from=" + from + "&to=" + to + "&user_id_type=" + userIdType + "&extra=" + extra;
            // the API key is left out of the log
            DebugLog.Companion.debug("NotifiedContentWorker", Intrinsics.stringPlus("param: ", params.substring(keyParam.length())));
            // Any exception from postJson is not caught here; @SneakyThrows lets checked
            // exceptions leave doWork without being declared.
            return handleResponse(HttpUtil.Companion.postJson(AppConstants.getNotifiedContentUrl(), params));
        }
        return failure;
    }

    public final ListenableWorker.Result handleResponse(JSONObject json) {
        Pair[] pairs;
        ListenableWorker.Result failure;
        // A null parse result ends the work as a failure, and nothing is stored.
        ResponseBody body = ResponseBody.factory.parse(json);
        if (body == null) {
            pairs = new Pair[]{TuplesKt.to(ErrorKey.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder builder = new Data.Builder();
            for (int i = 0; i < 1; i++) {
                Pair pair = pairs[i];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Notif…response.body is null.\"))");
        } else if (StringsKt.equals(body.getStatus(), "ok", true)) {
            // Only a successful reply is stored, and it replaces whatever text was saved under the
            // preference key before.
            setNotifiedContentResponse(String.valueOf(json));
            ListenableWorker.Result success = ListenableWorker.Result.success();
            Intrinsics.checkNotNullExpressionValue(success, "success()");
            return success;
        } else {
            // The full reply is logged only on the non-ok path, before its message is used as the
            // failure reason.
            DebugLog.Companion.debug("NotifiedContentWorker", Intrinsics.stringPlus("", json));
            pairs = new Pair[]{TuplesKt.to(ErrorKey.FAILURE_REASON.getKey(), body.getMessage())};
            Data.Builder builder = new Data.Builder();
            for (int i = 0; i < 1; i++) {
                Pair pair = pairs[i];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Notif…SON.key to body.message))");
        }
        return failure;
    }

    /**
     * Writes through the StringPreference delegate, which persists the value into prefs under the
     * configured key.
     */
    public final void setNotifiedContentResponse(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.responseStore.setValue(this, properties[0], value);
    }

    /**
     * Has no members; it only gives the class a static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
