/*
 * Takes telemetry records in-process and writes each one at info level. asBinder returns the
 * object itself, because the service is its own Binder.
 */
package telemetry;

import android.os.Binder;
import android.os.IInterface;
import android.util.Log;

import com.google.android.gms.common.internal.TelemetryData;

/**
 * Local telemetry service: each logged record goes to the device log under the tag "ClientTelemetry".
 */
public final class TelemetryLogService extends Binder implements IInterface {
    public void logTelemetry(TelemetryData data) {
        // String.valueOf turns a null record into "null" rather than throwing.
        Log.i("ClientTelemetry", String.valueOf(data));
    }

    @Override
    public Binder asBinder() {
        return this;
    }
}
