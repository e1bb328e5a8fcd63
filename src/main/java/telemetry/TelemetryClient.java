package telemetry;

import a5.n_2;
import a5.p_2;
import a5.q_2;

import android.content.Context;

import com.google.android.gms.common.api.internal.h_2;

import k6.j_2;

import y4.a_2;
import y4.f_2;

public final class TelemetryClient extends f_2 implements p_2 {
    public final static int DEFAULT_FLAGS;
    private static final y4.a_2.g_2 CLIENT_KEY;
    private static final y4.a_2.a_3 CLIENT_BUILDER;
    private static final y4.a_2 TELEMETRY_API;

    static {
        DEFAULT_FLAGS = 0;
        CLIENT_KEY = new y4.a_2.g_2();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        // The name, builder and key are created once per class load, and every TelemetryClient
        // shares this one API instance.
        TELEMETRY_API = new y4.a_2("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, q_2 clientSettings) {
        super(context, TELEMETRY_API, clientSettings, f_2.a_2.c);
    }

    @Override
    public final j_2<Void> f(n_2 request) {
        h_2.a_2 builder = h_2.a();
        builder.d(x5.e_2.a);
        builder.c(false);
        // Each call builds a fresh TelemetryRequestTask around the given request.
        builder.b(new TelemetryRequestTask(request));
        return m(builder.a());
    }
}
