// Stand-in for Play services' Api (minified y4.a_2), with its ClientKey, AbstractClientBuilder and
// Client: only the members the telemetry client uses. The real Api goes with the real GoogleApi,
// which needs Play services on the device.
package y4;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public class a_2 {
    final AbstractClientBuilder builder;

    public a_2(String name, AbstractClientBuilder builder, ClientKey key) {
        this.builder = builder;
    }

    public static class ClientKey {
    }

    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                           ConnectionCallbacks connectionCallbacks,
                                           OnConnectionFailedListener onConnectionFailedListener);
    }

    public interface Client {
    }
}
