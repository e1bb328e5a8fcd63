package telemetry;

import a5.n_2;

import k6.k_2;

import z4.i_2;

public final class TelemetryRequestTask implements i_2 {

    public final n_2 request;

    public TelemetryRequestTask(n_2 request) {
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object completionSource) {
        // Both casts throw ClassCastException for other types, so the client must be a
        // TelemetryGmsClient.
        TelemetryGmsClient gmsClient = (TelemetryGmsClient) client;
        k_2 taskCompletionSource = (k_2) completionSource;
        int ffs = TelemetryClient.DEFAULT_FLAGS;

        TelemetryLogService tele = (TelemetryLogService) gmsClient.D();
        tele.logTelemetry(request);

        taskCompletionSource.c(null);
    }
}
