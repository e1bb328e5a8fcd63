/*
 * Remote call run by TelemetryClient.log: accept gets the connected client's service, sends it the
 * stored TelemetryData, then completes the task with a null result.
 */
package telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestTask implements RemoteCall<TelemetryGmsClient, TaskCompletionSource<Void>> {

    public final TelemetryData request;

    public TelemetryRequestTask(TelemetryData request) {
        this.request = request;
    }

    @Override
    public final void accept(TelemetryGmsClient gmsClient, TaskCompletionSource<Void> taskCompletionSource) {
        TelemetryLogService service = (TelemetryLogService) gmsClient.getService();
        service.logTelemetry(request);

        // Reached only after logTelemetry returns without throwing.
        taskCompletionSource.setResult(null);
    }
}
