/*
 * Sends TelemetryData to Google Play services. The static block joins TelemetryClientBuilder and a
 * client key into TELEMETRY_API, named "ClientTelemetry.API", which the constructor hands to the
 * superclass with default settings. log wraps the request in a TelemetryRequestTask, declares the
 * zad.zaa feature with auto-resolution off, and returns the Task from doBestEffortWrite.
 */
package telemetry;

import a5.p_2;

import android.content.Context;

import com.google.android.gms.common.api.internal.h_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zad;
import com.google.android.gms.tasks.Task;

import y4.a_2;
import y4.f_2;

public final class TelemetryClient extends f_2 implements p_2 {
    public final static int DEFAULT_FLAGS;
    private static final a_2.ClientKey CLIENT_KEY;
    private static final a_2.AbstractClientBuilder CLIENT_BUILDER;
    private static final a_2 TELEMETRY_API;

    static {
        DEFAULT_FLAGS = 0;
        CLIENT_KEY = new a_2.ClientKey();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        TELEMETRY_API = new a_2("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, TELEMETRY_API, options, f_2.Settings.DEFAULT_SETTINGS);
    }

    /**
     * The returned Task completes when TelemetryRequestTask sets its result after the remote call
     * returns.
     */
    @Override
    public final Task<Void> log(TelemetryData request) {
        h_2.Builder builder = h_2.builder();
        builder.setFeatures(zad.zaa);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequestTask(request));
        return doBestEffortWrite(builder.build());
    }
}
