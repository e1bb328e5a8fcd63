// Stand-in for Play services' Api (minified y4.a_2), with its ClientKey (g_2),
// AbstractClientBuilder (a_3) and Client (f_2): only the members the telemetry client uses.
package y4;

import android.content.Context;
import android.os.Looper;

public class a_2 {
    final a_3 builder;

    public a_2(String name, a_3 builder, g_2 key) {
        this.builder = builder;
    }

    public static class g_2 {
    }

    public abstract static class a_3 {
        // buildClient(context, looper, clientSettings, options, connectionCallbacks, onConnectionFailedListener)
        public abstract f_2 b(Context context, Looper looper, a5.c_2 clientSettings, Object options,
                              z4.d_2 connectionCallbacks, z4.h_2 onConnectionFailedListener);
    }

    public interface f_2 {
    }
}
