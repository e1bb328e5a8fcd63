// Stand-in for Play services' Task (minified k6.j_2): holds the real
// com.google.android.gms.tasks.Task that it stands for.
package k6;

import com.google.android.gms.tasks.Task;

public class j_2<T> {
    public final Task<T> task;

    public j_2(Task<T> task) {
        this.task = task;
    }
}
