package telemetry;

import a5.n_2;

import android.os.Binder;
import android.os.IInterface;
import android.util.Log;

/**
 * Local telemetry service: each logged record goes to the device log under the tag "ClientTelemetry".
 */
public final class TelemetryLogService extends Binder implements IInterface {
    public void logTelemetry(n_2 data) {
        Log.i("ClientTelemetry", String.valueOf(data));
    }

    @Override
    public Binder asBinder() {
        return this;
    }
}
