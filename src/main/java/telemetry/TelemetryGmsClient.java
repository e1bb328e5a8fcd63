/*
 * Client for telemetry logging whose constructor ignores every argument it takes. getService
 * always returns the same TelemetryLogService created with the client, so records go straight to
 * that in-process service.
 */
package telemetry;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import y4.a_2;

/**
 * Client of the telemetry logging service; getService() hands out the service that takes the
 * records.
 */
final class TelemetryGmsClient implements a_2.Client {
    /**
     * One service per client, created together with the client and never replaced.
     */
    private final TelemetryLogService service = new TelemetryLogService();

    TelemetryGmsClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions options,
                       ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    }

    public IInterface getService() {
        return service;
    }
}
