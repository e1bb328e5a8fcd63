package app.database;

import org.robolectric.RuntimeEnvironment;

import database.BeaconDbHelper;
import database.DatabaseManager;

/**
 * Points the database at this test's application and drops every singleton's cached rows, as a
 * fresh process start would.
 */
final class DbTestReset {
    private DbTestReset() {
    }

    static void freshStart() {
        if (BeaconDbHelper.getInstance() != null) {
            BeaconDbHelper.getInstance().close();
        }
        BeaconDbHelper.setInstance(null);
        DatabaseManager.companion.init(RuntimeEnvironment.getApplication());
        restart();
    }

    /** A new process on the same database file: the DAOs read their rows again. */
    static void restart() {
        SQLiteManager.setInstance(null);
        BbSettingsDao.setInstance(null);
        SdkConfigDao.setInstance(null);
        UserStatusDao.setInstance(null);
        GeoDao.setInstance(null);
        BeaconCacheDao.setCachedInstance(null);
        HolidayDao.setCachedInstance(null);
    }
}
