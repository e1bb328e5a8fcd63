package telemetry;

import a5.c_2;
import a5.q_2;

import android.content.Context;
import android.os.Looper;

import y4.a_2;

import z4.d_2;
import z4.h_2;

final class TelemetryClientBuilder extends a_2.a_3 {
    @Override
    public final a_2.f_2 b(Context context, Looper looper, c_2 clientConfig,
                           Object clientSettings, d_2 appHandleListener, h_2 onInitHandleListener) {
        // The settings object is cast to q_2 here, so passing any other type throws
        // ClassCastException.
        return new TelemetryGmsClient(context, looper, clientConfig, (q_2) clientSettings, appHandleListener, onInitHandleListener);
    }
}
