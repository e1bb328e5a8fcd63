package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a5.n_2;
import a5.q_2;

import k6.j_2;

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
        n_2 data = new n_2();

        j_2<Void> task = new TelemetryClient(RuntimeEnvironment.getApplication(), new q_2()).f(data);

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("ClientTelemetry");
        assertEquals(1, logged.size());
        assertEquals(String.valueOf(data), logged.get(0).msg);
        assertTrue(task.task.isSuccessful());
    }
}
