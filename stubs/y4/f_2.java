// Stand-in for Play services' GoogleApi (minified y4.f_2) with its Settings (a_2): there is no
// Play services connection here, so it builds its API's client once and runs each task call
// against that client at once.
package y4;

import android.content.Context;

import com.google.android.gms.common.api.internal.h_2;

import k6.j_2;
import k6.k_2;

public class f_2 {
    private final y4.a_2.f_2 client;

    public f_2(Context context, y4.a_2 api, Object options, a_2 settings) {
        client = api.builder.b(context, context.getMainLooper(), null, options, null, null);
    }

    // doBestEffortWrite(taskApiCall)
    public <T> j_2<T> m(h_2 call) {
        k_2<T> completionSource = new k_2<>();
        call.run(client, completionSource);
        return new j_2<>(completionSource.getTask());
    }

    public static class a_2 {
        public static final a_2 c = new a_2();
    }
}
