// Stand-in for Play services' TaskCompletionSource (minified k6.k_2): the real one, with
// setResult under its minified name c.
package k6;

import com.google.android.gms.tasks.TaskCompletionSource;

public class k_2<T> extends TaskCompletionSource<T> {
    public void c(T result) {
        setResult(result);
    }
}
