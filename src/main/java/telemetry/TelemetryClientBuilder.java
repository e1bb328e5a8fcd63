/*
 * Factory held by TelemetryClient's API object: buildClient creates a TelemetryGmsClient from the
 * connection parameters and the telemetry options it is given, passing the connection callbacks
 * through unchanged.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import y4.a_2;

/**
 * Created once in TelemetryClient's static block and shared through the static TELEMETRY_API.
 */
final class TelemetryClientBuilder extends a_2.AbstractClientBuilder {
    @Override
    public final a_2.Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                           Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // The options object is cast to TelemetryLoggingOptions here, so passing any other type
        // throws ClassCastException.
        return new TelemetryGmsClient(context, looper, clientSettings, (TelemetryLoggingOptions) options, connectionCallbacks, connectionFailedListener);
    }
}
