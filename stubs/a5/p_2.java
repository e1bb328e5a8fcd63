// Stand-in for Play services' TelemetryLoggingClient (minified a5.p_2): the real one is the
// HasApiKey of a real GoogleApi, which needs Play services on the device.
package a5;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

public interface p_2 {
    Task<Void> log(TelemetryData data);
}
