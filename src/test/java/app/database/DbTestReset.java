/*
 * Clears static state between Robolectric tests. newProcess closes the open database helper and
 * sets each SDK singleton's instance field to null. It also clears WorkManager's static instances,
 * then restart drops the DAO caches. freshStart then binds DatabaseManager to the current
 * application. Tests that call restart alone keep the database file, so their reads show what was
 * really stored.
 */
package app.database;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import beacon.BeaconManager;
import content.ContentManager;
import database.BeaconDbHelper;
import database.DatabaseManager;
import jp.valnerio.sdk.BbManager;
import notification.BeaconNotificationManager;
import region.RegionMonitor;

/**
 * Points the database at this test's application and drops every singleton's cached rows, as a
 * fresh process start would.
 */
public final class DbTestReset {
    private DbTestReset() {
    }

    public static void freshStart() {
        newProcess();
        // init has to come after newProcess, so it binds a freshly cleared DatabaseManager to this
        // test's application.
        DatabaseManager.companion.init(RuntimeEnvironment.getApplication());
    }

    /**
     * A new process: none of the SDK's singletons, and no WorkManager or its constraint trackers,
     * left from another test's application. The application itself is not asked for, so a lazy
     * one starts later.
     */
    public static void newProcess() {
        if (BeaconDbHelper.getInstance() != null) {
            // Closing first releases the previous connection instead of merely dropping the
            // reference to it.
            BeaconDbHelper.getInstance().close();
        }
        BeaconDbHelper.setInstance(null);
        restart();
        for (Class<?> type : new Class<?>[]{BbManager.class, DatabaseManager.class, BeaconManager.class, BeaconNotificationManager.class,
                ContentManager.class, RegionMonitor.class}) {
            // Each listed class must keep its singleton in a static field named exactly instance;
            // if the name changes, setStaticField throws.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Clearing both WorkManager statics means no WorkManager built for an earlier application
        // is handed out again.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // The constraint trackers would still post to the task executor of the old WorkManager.
        Trackers.setInstance(null);
    }

    /** A new process on the same database file: the DAOs read their rows again. */
    static void restart() {
        // Every DAO that caches rows in memory must be cleared here. Otherwise restart would
        // return cached rows instead of reading the file.
        SQLiteManager.setInstance(null);
        BbSettingsDao.setInstance(null);
        SdkConfigDao.setInstance(null);
        UserStatusDao.setInstance(null);
        GeoDao.setInstance(null);
        // These two DAOs are cleared through setCachedInstance, not setInstance.
        BeaconCacheDao.setCachedInstance(null);
        HolidayDao.setCachedInstance(null);
    }
}
