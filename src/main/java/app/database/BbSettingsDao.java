/*
 * Keeps a single row of the BbSettings table and an in-memory Agreement copy of it, shared through
 * one lazily created instance. getBbSettings reads the first row once, or inserts a blank row when
 * the table is empty, and then serves the cached object. updateBbSettings loads that cache first
 * if needed, then writes each non-null argument both to the row, matched by the cached id, and to
 * the cached object. Both methods hold the DatabaseManager lock, run inside a transaction and
 * close the database afterwards.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import database.DatabaseManager;

import java.util.Objects;

import app.http.DebugLog;

import entity.Agreement;

import schema.BbSettingsValues;

public final class BbSettingsDao {

    /**
     * Shared instance; it is assigned only through setInstance, which InstanceHolder.getInstance
     * calls.
     */
    private static BbSettingsDao instance;
    private final DatabaseManager databaseManager;
    /**
     * Null until the first getBbSettings; after that it is returned without rereading the table,
     * and updateBbSettings keeps it in step with the row.
     */
    private Agreement cachedSettings;
    
    private BbSettingsDao() {
        databaseManager = DatabaseManager.companion.getInstance();
    }
    
    public static final class InstanceHolder {
        private InstanceHolder() {}
        
        /**
         * The first read skips locking once an instance exists; the second read, inside the lock,
         * stops two racing threads from each creating one.
         */
        public final BbSettingsDao getInstance() {
            BbSettingsDao instance = BbSettingsDao.instance;
            if (instance == null) {
                synchronized (this) {
                    instance = BbSettingsDao.instance;
                    if (instance == null) {
                        instance = new BbSettingsDao();
                        BbSettingsDao.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }
    
    /**
     * Reads the cursor's current row by column name; getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is absent. realmDataMigrated is stored as an integer,
     * and only 1 reads as true.
     */
    private Agreement readSettings(Cursor c) {
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        String apiKey = c.getString(c.getColumnIndexOrThrow("apiKey"));
        long agreementTimeStamp = c.getLong(c.getColumnIndexOrThrow("agreementTimeStamp"));
        long userId = c.getLong(c.getColumnIndexOrThrow("userId"));
        String extra1 = c.getString(c.getColumnIndexOrThrow("extra1"));
        String extra2 = c.getString(c.getColumnIndexOrThrow("extra2"));
        boolean realmDataMigrated = c.getInt(c.getColumnIndexOrThrow("realmDataMigrated")) == 1;
        return new Agreement(id, apiKey, agreementTimeStamp, userId, extra1, extra2, realmDataMigrated);
    }

    // Each set bit in mask replaces the matching argument with null.
    public static void updateBbSettings$default(BbSettingsDao dao, Long uid, String apiKeyId, Long timeStamp, String extra1, String extra2, Boolean realmDataMigrated, int mask, Object marker) {
        // For example, mask 5 (1 | 4) nulls uid and timeStamp, so userId and agreementTimeStamp
        // keep their stored values.
        dao.updateBbSettings((mask & 1) != 0 ? null : uid, (mask & 2) != 0 ? null : apiKeyId, (mask & 4) != 0 ? null : timeStamp, (mask & 8) != 0 ? null : extra1,
                (mask & 0x10) != 0 ? null : extra2, (mask & 0x20) != 0 ? null : realmDataMigrated);
    }

    /**
     * Forwards every argument unchanged to updateBbSettings$default.
     */
    public static void update$default(BbSettingsDao dao, Long uid, String apiKeyId, Long timeStamp, String extra1, String extra2, Boolean realmDataMigrated, int mask, Object marker) {
        updateBbSettings$default(dao, uid, apiKeyId, timeStamp, extra1, extra2, realmDataMigrated, mask, marker);
    }
    
    public final Agreement getBbSettings() {
        if (cachedSettings == null) {
            DatabaseManager dm = databaseManager;
            // Same lock as updateBbSettings, so a read and an update never run against the
            // database at once.
            synchronized (DatabaseManager.getLock(dm)) {
                SQLiteDatabase db = null;
                try {
                    db = DatabaseManager.getDbHelper(dm).getWritableDatabase();
                    if (db != null) {
                        db.beginTransaction();
                    }
                    // With limit 1 the loop below runs at most once.
                    Cursor c = db.rawQuery("SELECT * from BbSettings limit 1", null);
                    DebugLog.logger.debug("BbSettingsDao", "getBbSettings count=" + c.getCount());
                    try {
                        if (c.getCount() > 0) {
                            while (c.moveToNext()) {
                                cachedSettings = readSettings(c);
                            }
                        } else {
                            // An empty table gets one row of zero and null values, so later
                            // updates have a row to change; the cached id is 0, and
                            // updateBbSettings targets that id.
                            cachedSettings = new Agreement(0, null, 0, 0, null, null, false, 127, null);
                            db.insertOrThrow("BbSettings", null, BbSettingsValues.Companion.toContentValues(cachedSettings));
                        }
                    } catch (Exception e) {
                        DebugLog.logger.debug("BbSettingsDao", "exception: " + e);
                    }
                    c.close();
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.d("SQLiteManager", "executeTransaction exception: " + e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return Objects.requireNonNull(cachedSettings);
    }

    /**
     * Same result as getBbSettings.
     */
    public final Agreement getSettings() {
        return getBbSettings();
    }

    
    /**
     * A null argument leaves its column and cached field unchanged, and an empty apiKeyId is
     * skipped too. For example, updateBbSettings(42L, "", null, null, null, true) writes only
     * userId = 42 and realmDataMigrated = true.
     */
    public final void updateBbSettings(Long uid, String apiKeyId, Long timeStamp, String extra1, String extra2, Boolean realmDataMigrated) {
        if (cachedSettings == null) {
            // Loads the cache, creating the row if needed, because the update below needs the
            // cached id.
            getBbSettings();
        }
        DatabaseManager dm = databaseManager;
        synchronized (DatabaseManager.getLock(dm)) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseManager.getDbHelper(dm).getWritableDatabase();
                if (db != null) {
                    db.beginTransaction();
                }
                ContentValues values = new ContentValues();
                if (uid != null) {
                    values.put("userId", uid);
                    if (cachedSettings != null) {
                        cachedSettings.setUserId(uid);
                    }
                }

                if (apiKeyId != null && apiKeyId.length() > 0) {
                    values.put("apiKey", apiKeyId);
                    if (cachedSettings != null) {
                        cachedSettings.setApiKey(apiKeyId);
                    }
                }

                if (timeStamp != null) {
                    values.put("agreementTimeStamp", timeStamp);
                    if (cachedSettings != null) {
                        cachedSettings.setAgreementTimeStamp(timeStamp);
                    }
                }

                if (extra1 != null) {
                    values.put("extra1", extra1);
                    if (cachedSettings != null) {
                        cachedSettings.setExtra1(extra1);
                    }
                }

                if (extra2 != null) {
                    values.put("extra2", extra2);
                    if (cachedSettings != null) {
                        cachedSettings.setExtra2(extra2);
                    }
                }

                if (realmDataMigrated != null) {
                    values.put("realmDataMigrated", realmDataMigrated);
                    if (cachedSettings != null) {
                        cachedSettings.setRealmDataMigrated(realmDataMigrated);
                    }
                }

                String selection = "_id = ?";
                // The row is matched by the cached id, not by a fresh query.
                String[] selectionArgs = {String.valueOf(cachedSettings.getId())};
                // With every argument null or skipped, values is empty.
                int count = db.update("BbSettings", values, selection, selectionArgs);
                // Only column names are logged so the api key stays out of the log.
                DebugLog.logger.debug("BbSettingsDao", "values:" + values.keySet());
                DebugLog.logger.debug("BbSettingsDao", "Update count:" + count);
                // Commits only when the update call above did not throw; otherwise the row is
                // rolled back, but the cached fields already set above stay changed.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", "executeTransaction exception: " + e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
            if (db != null) {
                db.close();
            }
        }
    }

    
    /**
     * Creates the shared instance on first call through Companion.
     */
    public static final BbSettingsDao getInstance() {
        return Companion.getInstance();
    }

    
    public static final void setInstance(BbSettingsDao instance) {
        BbSettingsDao.instance = instance;
    }

    /**
     * Holder whose getInstance creates and stores the single BbSettingsDao.
     */
    public static final InstanceHolder Companion = new InstanceHolder();

}
