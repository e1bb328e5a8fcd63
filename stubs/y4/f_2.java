// Stand-in for Play services' GoogleApi (minified y4.f_2) with its Settings: the real one needs
// Play services on the device, so this one builds its API's client once and runs each task call
// against that client at once.
package y4;

import android.content.Context;

import com.google.android.gms.common.api.internal.h_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class f_2 {
    private final y4.a_2.Client client;

    public f_2(Context context, y4.a_2 api, Object options, Settings settings) {
        client = api.builder.buildClient(context, context.getMainLooper(), null, options, null, null);
    }

    public <T> Task<T> doBestEffortWrite(h_2 call) {
        TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();
        call.run(client, completionSource);
        return completionSource.getTask();
    }

    public static class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }
}
