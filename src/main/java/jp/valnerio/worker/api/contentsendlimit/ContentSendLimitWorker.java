/*
 * Marks which locally stored contents have exceeded their send limit. doWork gathers every content
 * id from GeoDao and skips the check when there are none or when the stored limit expiry is still
 * ahead of the current time in seconds. Otherwise it sets the static updating flag and sends the
 * ids in batches through requestContentSendLimit. That method posts each batch and passes the
 * reply to handleResponse, which appends exceeded ids to the shared exceededContentIds list. Only
 * after every batch succeeds does doWork replace the stored exceeded set with that list and clear
 * the flag. A failed batch or a thrown exception clears the flag without storing anything.
 */
package jp.valnerio.worker.api.contentsendlimit;

import jp.valnerio.sdk.BbManager;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.FailureReason;
import config.AppConstants;
import contentsendlimit.ContentSendLimitData;
import contentsendlimit.ContentSendLimitItem;
import contentsendlimit.ContentSendLimitResponse;
import app.database.BbSettingsDao;
import app.database.GeoDao;
import app.database.UserStatusDao;
import app.http.DebugLog;
import app.http.HttpUtil;
import entity.Agreement;
import entity.ContentInfo;
import notification.BeaconNotificationManager;

import database.DatabaseManager;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ContentSendLimitWorker extends Worker {
    // set while a check runs, so that another run fails with "updating."
    private static boolean updating;
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private final BbManager bbManager;
    private final BeaconNotificationManager notificationManager;
    /**
     * Gathers ids across all batches of one check: doWork clears it before the first request, and
     * handleResponse only ever appends to it.
     */
    private List<Long> exceededContentIds;
    private String lastKey;

    public ContentSendLimitWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "workerParameters");
        this.context = context;
        this.bbManager = BbManager.Companion.getInstance(context);
        this.notificationManager = BeaconNotificationManager.Companion.getInstance(context);
        this.lastKey = "";
        this.exceededContentIds = new ArrayList();
        // Gives the DAOs used in doWork an application context before any query runs.
        DatabaseManager.setAppContext(context);
    }

    @Override
    @SneakyThrows
    public ListenableWorker.Result doWork() {
        Pair[] pairs;
        ListenableWorker.Result failure;
        DebugLog.Companion.debug("ContentSendLimitWorker", "配信上限情報取得開始");
        Agreement bbSettings = BbSettingsDao.Companion.getInstance().getBbSettings();
        String apiKey = bbSettings.getApiKey();
        long userId = bbSettings.getUserId();
        // Stays 0 until the failed-batch branch, which uses it as the counter for its one-entry
        // Data loop.
        int i = 0;
        // The API key is checked before the user id, so when both are missing the reason is "Not
        // found API Key.".
        if (apiKey.length() == 0) {
            pairs = new Pair[]{TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "Not found API Key.")};
            Data.Builder builder = new Data.Builder();
            for (int i2 = 0; i2 < 1; i2++) {
                Pair pair = pairs[i2];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Conte…to \"Not found API Key.\"))");
        } else if (userId == 0) {
            pairs = new Pair[]{TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "Not found userId.")};
            Data.Builder builder2 = new Data.Builder();
            for (int i3 = 0; i3 < 1; i3++) {
                Pair pair2 = pairs[i3];
                builder2.put((String) pair2.component1(), pair2.component2());
            }
            Data build2 = builder2.build();
            Intrinsics.checkNotNullExpressionValue(build2, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build2);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Conte… to \"Not found userId.\"))");
        } else {
            Iterable allContents = GeoDao.Companion.getInstance().getAllContents();
            // collectionSizeOrDefault uses the real size when allContents is a Collection and 10
            // otherwise, only to presize the list.
            List contentIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(allContents, 10));
            Iterator it = allContents.iterator();
            while (it.hasNext()) {
                contentIds.add(Long.valueOf(((ContentInfo) it.next()).getContentId()));
            }
            // With no stored contents, no request is made and the stored exceeded set is left as
            // it was.
            if (contentIds.isEmpty()) {
                return ListenableWorker.Result.success();
            }
            // Dividing milliseconds by 1000 compares seconds with the stored expiry. If the expiry
            // lies 500 seconds ahead, the run succeeds without a request; an expiry of 0 never
            // skips.
            if (System.currentTimeMillis() / 1000 < UserStatusDao.Companion.getInstance().getUserStatus().getContentSendLimitExpires()) {
                return ListenableWorker.Result.success();
            }
            if (!updating) {
                // Set before the first request. It is cleared again on the failed-batch return, when
                // a request throws and after the results are stored. While it is set, further runs
                // in the same process end with "updating.".
                updating = true;
                this.exceededContentIds.clear();
                // the content ids are checked in batches
                for (int offset = 0; offset < contentIds.size(); offset += AppConstants.getBatchSize()) {
                    DebugLog.Companion.debug("ContentSendLimitWorker", Intrinsics.stringPlus("offset: ", Integer.valueOf(offset)));
                    int batchSize = AppConstants.getBatchSize();
                    // Trims the last batch so the sublist end never passes the list size; in the
                    // example above, 20 + 10 > 25 gives 25 - 20 = 5.
                    if (offset + batchSize > contentIds.size()) {
                        batchSize = contentIds.size() - offset;
                    }
                    // A batch size of 0 would never advance offset. Breaking here stops the loop from
                    // repeating forever.
                    if (batchSize == 0) {
                        break;
                    }
                    DebugLog.Companion.debug("ContentSendLimitWorker", Intrinsics.stringPlus("count: ", Integer.valueOf(batchSize)));
                    ListenableWorker.Result requestContentSendLimit;
                    try {
                        // subList covers offset up to but not including offset + batchSize, so
                        // each id is sent in exactly one batch.
                        requestContentSendLimit = requestContentSendLimit(apiKey, userId, contentIds.subList(offset, offset + batchSize));
                    } catch (IOException | RuntimeException e) {
                        updating = false;
                        throw e;
                    }
                    // The first failed batch stops the loop. Ids gathered from earlier batches are
                    // not written to GeoDao, and the reason text is "error. " followed by the
                    // result's string form.
                    if (requestContentSendLimit instanceof ListenableWorker.Result.Failure) {
                        updating = false;
                        Pair[] pairArr = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), Intrinsics.stringPlus("error. ", requestContentSendLimit))};
                        Data.Builder builder3 = new Data.Builder();
                        while (i < 1) {
                            Pair pair3 = pairArr[i];
                            builder3.put((String) pair3.component1(), pair3.component2());
                            i++;
                        }
                        Data build3 = builder3.build();
                        Intrinsics.checkNotNullExpressionValue(build3, "dataBuilder.build()");
                        ListenableWorker.Result failure2 = ListenableWorker.Result.failure(build3);
                        Intrinsics.checkNotNullExpressionValue(failure2, "failure(workDataOf(Conte…. ${result.toString()}\"))");
                        return failure2;
                    }
                }
                DebugLog.Companion.debug("ContentSendLimitWorker", Intrinsics.stringPlus("exceededLimitContentIdsTmp: ", this.exceededContentIds));
                // Replaces the whole stored set, so when no content is exceeded the stored set
                // ends up empty.
                GeoDao.Companion.getInstance().replaceExceededLimitContents(this.exceededContentIds);
                updating = false;
                ListenableWorker.Result success = ListenableWorker.Result.success();
                Intrinsics.checkNotNullExpressionValue(success, "success()");
                return success;
            }
            // Reached only when another check in this process still has updating set.
            pairs = new Pair[]{TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "updating.")};
            Data.Builder builder4 = new Data.Builder();
            for (int i5 = 0; i5 < 1; i5++) {
                Pair pair4 = pairs[i5];
                builder4.put((String) pair4.component1(), pair4.component2());
            }
            Data build4 = builder4.build();
            Intrinsics.checkNotNullExpressionValue(build4, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build4);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Conte…ASON.key to \"updating.\"))");
        }
        return failure;
    }

    /**
     * Called once per batch. On an "ok" code it appends each item marked exceeded to
     * exceededContentIds and succeeds, even when data or its items are null. Any other code fails
     * with the response message.
     */
    public final ListenableWorker.Result handleResponse(JSONObject json) {
        Pair[] pairs;
        ListenableWorker.Result failure;
        ContentSendLimitResponse response = ContentSendLimitResponse.Companion.parse(json);
        if (response == null) {
            pairs = new Pair[]{TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), "response.body is null.")};
            Data.Builder builder = new Data.Builder();
            for (int i = 0; i < 1; i++) {
                Pair pair = pairs[i];
                builder.put((String) pair.component1(), pair.component2());
            }
            Data build = builder.build();
            Intrinsics.checkNotNullExpressionValue(build, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Conte…response.body is null.\"))");
        } else {
            // The code compare ignores case, so "OK" also counts as success.
            if (StringsKt.equals(response.getCode(), "ok", true)) {
                ContentSendLimitData data = response.getData();
                if (data != null) {
                    Iterable<ContentSendLimitItem> items = data.getItems();
                    if (items != null) {
                        for (ContentSendLimitItem contentSendLimitItem : items) {
                            if (contentSendLimitItem.isExceeded()) {
                                this.exceededContentIds.add(Long.valueOf(contentSendLimitItem.getContentId()));
                            }
                        }
                    }
                }
                ListenableWorker.Result success = ListenableWorker.Result.success();
                Intrinsics.checkNotNullExpressionValue(success, "success()");
                return success;
            }
            // The full reply is logged only on the non-ok path, before its message becomes the
            // failure reason.
            DebugLog.Companion.debug("ContentSendLimitWorker", Intrinsics.stringPlus("", json));
            pairs = new Pair[]{TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), response.getMessage())};
            Data.Builder builder2 = new Data.Builder();
            for (int i2 = 0; i2 < 1; i2++) {
                Pair pair2 = pairs[i2];
                builder2.put((String) pair2.component1(), pair2.component2());
            }
            Data build2 = builder2.build();
            Intrinsics.checkNotNullExpressionValue(build2, "dataBuilder.build()");
            failure = ListenableWorker.Result.failure(build2);
            Intrinsics.checkNotNullExpressionValue(failure, "failure(workDataOf(Conte…SON.key to body.message))");
        }
        return failure;
    }

    /**
     * Builds the form body for one batch and returns handleResponse's result. An IOException from
     * postJson passes up to doWork's catch, which clears the flag.
     */
    public final ListenableWorker.Result requestContentSendLimit(String key, long userId, List<Long> contentIds) throws IOException {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(contentIds, "contentIds");
        String keyParam = "key=" + key;
        // The ids are joined with "," and no prefix, postfix or limit (-1), so ids 5, 7 and 9 give
        // "content_ids=5,7,9".
        String params = keyParam + "&userdevice_id=" + userId + "&content_ids=" + CollectionsKt.joinToString(contentIds, ",", "", "", -1, "...", null);
        // the API key is left out of the log
        DebugLog.Companion.debug("ContentSendLimitWorker", Intrinsics.stringPlus("requestCheckContentSendLimit param: ", params.substring(keyParam.length())));
        return handleResponse(HttpUtil.Companion.postJson(AppConstants.getContentSendLimitUrl(), params));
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
