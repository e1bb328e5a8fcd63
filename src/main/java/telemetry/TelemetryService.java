/*
 * Binder interface declaring one callback, onResult, that receives an integer status.
 */
package telemetry;

import android.os.IInterface;

public interface TelemetryService extends IInterface {
    void onResult(int status);
}
