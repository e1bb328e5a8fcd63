/*
 * Keeps the application Context and one lazily created DatabaseManager per process, and reaches
 * the shared BeaconDbHelper through that context. Companion.init must store a context before
 * getDbHelper runs, because getDbHelper throws on a null context. Companion.getInstance only logs
 * a warning in that case and still returns a manager. The lock object is handed out through
 * getLock for callers that synchronize their database work on it.
 */
package database;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseManager {
    private static DatabaseManager instance;
    private static Context appContext;
    public static final Companion companion = new Companion(null);
    private final Object lock = new Object();

    private DatabaseManager() {
    }

    public DatabaseManager(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final Context getAppContext() {
        return appContext;
    }

    public static final DatabaseManager getCurrentInstance() {
        return instance;
    }

    /**
     * Static bridges to private members, taking the manager explicitly so other code can reach its
     * lock and its helper.
     */
    public static final Object getLock(DatabaseManager manager) {
        return manager.lock;
    }

    public static final BeaconDbHelper getDbHelper(DatabaseManager manager) {
        return manager.getDbHelper();
    }

    public static final void setAppContext(Context appContext) {
        DatabaseManager.appContext = appContext;
    }

    public static final void setCurrentInstance(DatabaseManager instance) {
        DatabaseManager.instance = instance;
    }

    private final BeaconDbHelper getDbHelper() {
        BeaconDbHelper.Companion dbHelperCompanion = BeaconDbHelper.companion;
        Context context = appContext;
        // Throws NullPointerException when init has not been called, instead of building a helper
        // with no context.
        Intrinsics.checkNotNull(context);
        return dbHelperCompanion.getInstance(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final DatabaseManager getInstance() {
            DatabaseManager databaseManager = DatabaseManager.getCurrentInstance();
            if (databaseManager == null) {
                synchronized (this) {
                    // The warning does not stop creation: the manager is built anyway, and
                    // getDbHelper fails later if init still has not run by then.
                    if (DatabaseManager.getAppContext() == null) {
                        Log.w("SQLiteManager", "context is null. call init() before getInstance()");
                    }

                    databaseManager = DatabaseManager.getCurrentInstance();
                    if (databaseManager == null) {
                        databaseManager = new DatabaseManager(null);
                        DatabaseManager.setCurrentInstance(databaseManager);
                    }
                }
            }

            return databaseManager;
        }

        /**
         * Each call replaces the stored context, but a BeaconDbHelper that already exists keeps
         * the context it was built with.
         */
        public final void init(Context context) {
            Intrinsics.checkNotNullParameter(context, "c");
            DatabaseManager.setAppContext(context);
        }
    }
}
