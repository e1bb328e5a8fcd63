package app.installations;

import k6.j_2;

/**
 * Both methods hand back j_2 wrappers to callers, not plain values.
 */
public interface InstallationsApi {

    public abstract j_2<com.google.firebase.installations.g_2> getAuthToken(boolean force);

    public abstract j_2<String> getId();

}
