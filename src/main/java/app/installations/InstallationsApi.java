package app.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Both methods hand back Tasks to callers, not plain values.
 */
public interface InstallationsApi {

    public abstract Task<InstallationTokenResult> getAuthToken(boolean force);

    public abstract Task<String> getId();

}
