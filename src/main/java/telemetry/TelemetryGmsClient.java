package telemetry;

import a5.c_2;
import a5.q_2;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import y4.a_2;

import z4.d_2;
import z4.h_2;

/**
 * Client of the telemetry logging service; D() hands out the service that takes the records.
 */
final class TelemetryGmsClient implements a_2.f_2 {
    private final TelemetryLogService service = new TelemetryLogService();

    TelemetryGmsClient(Context context, Looper looper, c_2 clientConfig, q_2 clientSettings,
                       d_2 appHandleListener, h_2 onInitHandleListener) {
    }

    public IInterface D() {
        return service;
    }
}
