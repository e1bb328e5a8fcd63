/*
 * Builds a TelemetryClient on the Robolectric application and logs a TelemetryData through it. It
 * checks that exactly one entry under the ClientTelemetry tag carries the data's string form. It
 * also checks that the returned Task has already succeeded when log() returns.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {
    @Test
    public void logHandsTheDataToTheTelemetryServiceAndCompletesTheTask() {
        TelemetryData data = new TelemetryData(0, null);

        Task<Void> task = new TelemetryClient(RuntimeEnvironment.getApplication(), TelemetryLoggingOptions.builder().build()).log(data);

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("ClientTelemetry");
        assertEquals(1, logged.size());
        assertEquals(String.valueOf(data), logged.get(0).msg);
        assertTrue(task.isSuccessful());
    }
}
