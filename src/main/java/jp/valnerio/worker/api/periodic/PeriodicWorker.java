/*
 * WorkManager worker that fetches the BbManager instance for the context it was built with and
 * calls runInfrequentTask(false) on it. A missing instance still yields success. Any exception is
 * caught and turned into a failure whose output data holds the unknown-error message under the
 * FailureReason key.
 */
package jp.valnerio.worker.api.periodic;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import config.AppConstants;

import database.DatabaseManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.api.FailureReason;

import jp.valnerio.sdk.BbManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import app.http.DebugLog;

/**
 * 定期処理ワーカー.
 */
public final class PeriodicWorker extends Worker {
    public static final Companion companion = new Companion(null);
    private final Context appContext;

    public PeriodicWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parameters, "workerParameters");
        this.appContext = context;
        // Runs with the context on every construction, so it has happened before WorkManager calls
        // doWork.
        DatabaseManager.companion.init(context);
    }

    @Override
    public Result doWork() {
        DebugLog.logger.debug("PeriodicWorker", "定期処理実行");
        try {
            BbManager instance = BbManager.Companion.getInstance(this.appContext);
            // When getInstance returns null the task is skipped, but the run is still reported as
            // a success.
            if (instance != null) {
                instance.runInfrequentTask(false);
            }
            Result success = Result.success();
            Intrinsics.checkNotNullExpressionValue(success, "success()");
            return success;
        } catch (Exception e) {
            // Catches failures from both getInstance and the task itself. The one-element pair
            // array becomes a Data with a single entry that observers of the work can read.
            e.printStackTrace();
            Pair[] pairs = {TuplesKt.to(FailureReason.FAILURE_REASON.getKey(), AppConstants.getUnknownErrorMessage())};
            Data.Builder dataBuilder = new Data.Builder();
            int i = 0;
            while (i < 1) {
                Pair pair = pairs[i];
                i++;
                dataBuilder.put((String) pair.getFirst(), pair.getSecond());
            }
            Data outputData = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(outputData, "dataBuilder.build()");
            Result result = Result.failure(outputData);
            Intrinsics.checkNotNullExpressionValue(result, "failure(workDataOf(SendL…efine.MSG_UNKNOWN_ERROR))");
            return result;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
