/*
 * Keeps one application configuration record in the SdkConfig SQLite table and mirrors it in
 * memory, so reads after the first avoid the database. A single lazily created instance, reached
 * through Provider, holds that cached record. getSdkConfig fills it from the first table row, or
 * creates and inserts a default row when the table is empty. The three update methods first make
 * sure the cache is loaded, then change fields on the cached object and write the whole object
 * back to the row with the cached id. Every database step runs inside the DatabaseManager lock and
 * one transaction, and the database handle is closed when the step ends.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.http.DebugLog;

import app.api.ResponseData;

import entity.AppConfig;

import mapper.SdkConfigMapper;

import policy.SdkPolicy;

import database.DatabaseManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callers get the shared object through getInstance. The public constructor exists only so
 * Provider can build it, and building more than one would give each object its own cache of the
 * same row.
 */
public final class SdkConfigDao {

    /**
     * Singleton slot read and written by Provider.getInstance and setInstance; it stays null until
     * the first getInstance call.
     */
    private static SdkConfigDao instance;
    /**
     * Static holder whose getInstance does the lazy creation; the class-level getInstance just
     * forwards to it.
     */
    public static final Provider Companion = new Provider(null);
    /**
     * In-memory copy of the single SdkConfig row. It is null until getSdkConfig loads it, and
     * nothing in this class sets it back to null, so after the first successful load every read
     * comes from memory and the update methods change this same object in place.
     */
    private AppConfig cachedConfig;
    /**
     * Source of the lock object and database helper used by every read and write below; fetched
     * once from the DatabaseManager singleton when the DAO is built.
     */
    private final DatabaseManager databaseManager;

    private SdkConfigDao() {
        this.databaseManager = DatabaseManager.companion.getInstance();
    }

    /**
     * The marker argument is ignored; Provider passes null when it creates the instance.
     */
    public SdkConfigDao(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final SdkConfigDao getInstance() {
        return Companion.getInstance();
    }

    /**
     * Overwrites the shared instance without taking the Provider lock. A later getInstance returns
     * whatever was stored here and only creates a new object while the slot is null.
     */
    public static final void setInstance(SdkConfigDao sdkConfigDao) {
        instance = sdkConfigDao;
    }

    public static final class Provider {
        private Provider() {
        }

        public Provider(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked creation: the first read skips locking once an instance exists. The
         * second read inside the lock means two threads that both saw null create only one object,
         * because the second thread finds the slot already filled.
         */
        public final SdkConfigDao getInstance() {
            SdkConfigDao sdkConfigDao = SdkConfigDao.instance;
            if (sdkConfigDao == null) {
                synchronized (this) {
                    sdkConfigDao = SdkConfigDao.instance;
                    if (sdkConfigDao == null) {
                        sdkConfigDao = new SdkConfigDao(null);
                        // Published through setInstance so later calls on either path see the same
                        // object.
                        SdkConfigDao.setInstance(sdkConfigDao);
                    }
                }
            }
            return sdkConfigDao;
        }
    }

    /**
     * Builds an AppConfig from the row at the cursor's current position, so the caller must first
     * have moved the cursor onto a row. Each column is looked up by name, so a missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException rather than read the wrong slot.
     */
    private final AppConfig readConfig(Cursor c) {
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        // Flag columns are stored as integers and only the value 1 counts as true; 0, 2 or -1 all
        // read as false.
        boolean isSecurityMode = c.getInt(c.getColumnIndexOrThrow("is_security_mode")) == 1;
        boolean isDetectSharedBeacon = c.getInt(c.getColumnIndexOrThrow("is_detect_shared_beacon")) == 1;
        boolean isTermsAgreed = c.getInt(c.getColumnIndexOrThrow("is_terms_agreed")) == 1;
        boolean isAgreementNotRequired = c.getInt(c.getColumnIndexOrThrow("is_agreement_not_required")) == 1;
        boolean disableBehaviorLog = c.getInt(c.getColumnIndexOrThrow("disable_behavior_log")) == 1;
        int scanDuration = c.getInt(c.getColumnIndexOrThrow("scan_duration"));
        int scanInterval = c.getInt(c.getColumnIndexOrThrow("scan_interval"));
        int geofenceDuration = c.getInt(c.getColumnIndexOrThrow("geofence_duration"));
        int geofenceInterval = c.getInt(c.getColumnIndexOrThrow("geofence_interval"));
        int locationLogInterval = c.getInt(c.getColumnIndexOrThrow("locationlog_interval"));
        double correctImm = c.getDouble(c.getColumnIndexOrThrow("correct_imm"));
        double correctNear = c.getDouble(c.getColumnIndexOrThrow("correct_near"));
        long scanByDistanceInterval = c.getLong(c.getColumnIndexOrThrow("scan_by_distance_interval"));
        int statusInterval = c.getInt(c.getColumnIndexOrThrow("get_status_interval"));
        boolean disableRealtimeSendLogs = c.getInt(c.getColumnIndexOrThrow("disable_realtime_sendlogs")) == 1;
        int maxNumberOfLogs = c.getInt(c.getColumnIndexOrThrow("max_number_of_logs"));
        boolean disableLocationOnExitLog = c.getInt(c.getColumnIndexOrThrow("disable_location_on_exitlog")) == 1;
        int bleScanMode = c.getInt(c.getColumnIndexOrThrow("ble_scan_mode"));
        int locationPriority = c.getInt(c.getColumnIndexOrThrow("location_priority"));
        long locationIntervalMillis = c.getLong(c.getColumnIndexOrThrow("location_interval_millis"));
        long locationFastestIntervalMillis = c.getLong(c.getColumnIndexOrThrow("location_fastest_interval_millis"));
        long sendLogsInterval = c.getLong(c.getColumnIndexOrThrow("send_logs_interval"));
        long updateBeaconsInterval = c.getLong(c.getColumnIndexOrThrow("update_beacons_interval"));
        boolean disableUnlistedBeaconInquiries = c.getInt(c.getColumnIndexOrThrow("disable_unlisted_beacon_inquiries")) == 1;
        long conditionalContentRequestInterval = c.getLong(c.getColumnIndexOrThrow("conditional_content_request_interval"));
        int conditionalContentLocationValidPeriod = c.getInt(c.getColumnIndexOrThrow("conditional_content_location_valid_period"));
        double locationMinUpdateDistanceMeters = c.getDouble(c.getColumnIndexOrThrow("location_min_update_distance_meters"));
        // Kept as an int rather than turned into a boolean like the other flag columns, and passed
        // through unchanged.
        int enableDebugMode = c.getInt(c.getColumnIndexOrThrow("enable_debug_mode"));
        String beaconListJson = c.getString(c.getColumnIndexOrThrow("beacon_list_json"));
        int recordUseragentFlg = c.getInt(c.getColumnIndexOrThrow("record_useragent_flg"));
        // The beacon list must not be null: a NULL in that column makes this check throw, so the
        // row is not mapped.
        Intrinsics.checkNotNullExpressionValue(beaconListJson, "getString(c.getColumnInd…COLUMN_BEACON_LIST_JSON))");
        // Arguments follow the AppConfig constructor order, not the read order above. Here
        // beaconListJson comes before locationMinUpdateDistanceMeters, so keep the constructor
        // order when adding columns.
        return new AppConfig(id, isSecurityMode, isDetectSharedBeacon, isTermsAgreed, isAgreementNotRequired, disableBehaviorLog, scanDuration, scanInterval, geofenceDuration, geofenceInterval, locationLogInterval, correctImm, correctNear, scanByDistanceInterval, statusInterval, disableRealtimeSendLogs, maxNumberOfLogs, disableLocationOnExitLog, bleScanMode, locationPriority, locationIntervalMillis, locationFastestIntervalMillis, sendLogsInterval, updateBeaconsInterval, disableUnlistedBeaconInquiries, conditionalContentRequestInterval, conditionalContentLocationValidPeriod, enableDebugMode, beaconListJson, locationMinUpdateDistanceMeters, recordUseragentFlg);
    }

    /**
     * Returns the cached config, loading it on the first call. When the table has a row, the first
     * row is mapped with readConfig. When the table is empty, a default object is cached and
     * inserted so later updates have a row to match by id. If opening the database or running the
     * query fails, the cache stays null and the final null check throws instead of returning.
     */
    public final AppConfig getSdkConfig() {
        if (this.cachedConfig == null) {
            final DatabaseManager databaseManager = this.databaseManager;
            // Holding the manager's lock serializes this load with the update methods below, which
            // take the same lock.
            synchronized (DatabaseManager.getLock(databaseManager)) {
                SQLiteDatabase db_s = null;
                try {
                    // A writable handle is needed because the empty-table path inserts a row
                    // inside the same transaction as the read.
                    db_s = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                    if (db_s != null) {
                        db_s.beginTransaction();
                    }
                    // Only the first row is used, so a table with several rows still yields a
                    // single config, and the count logged next is 0 or 1.
                    Cursor cursor = db_s.rawQuery("SELECT * from SdkConfig limit 1", null);
                    DebugLog.INSTANCE.log("SdkConfigDao", Intrinsics.stringPlus("getSdkConfig count=", Integer.valueOf(cursor.getCount())));
                    try {
                        if (cursor.getCount() > 0) {
                            // readConfig reads from the cursor's current position, so the cursor
                            // has to be moved onto the row first.
                            cursor.moveToFirst();
                            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                            this.cachedConfig = readConfig(cursor);
                        } else {
                            // No stored row yet: cache a default config and insert it
                            this.cachedConfig = new AppConfig(0, false, false, false, false, false, 0, 0, 0, 0, 0, 0.0d, 0.0d, 0L, 0, false, 0, false, 0, 0, 0L, 0L, 0L, 0L, false, 0L, 0, 0, null, 0.0d, 0, Integer.MAX_VALUE, null);
                            SdkConfigMapper.Companion companion = SdkConfigMapper.companion;
                            AppConfig appConfig = this.cachedConfig;
                            Intrinsics.checkNotNull(appConfig);
                            // The default is cached before this insert runs. If the insert throws,
                            // the inner catch logs it and callers still get the default object
                            // although no row was stored; later updates then match no row and log
                            // an update count of 0.
                            db_s.insertOrThrow("SdkConfig", null, companion.toContentValues(appConfig));
                        }
                    } catch (Exception e) {
                        // Failures while mapping or inserting are logged here, so the cursor is
                        // still closed and the transaction is still marked successful below.
                        DebugLog.INSTANCE.log("SdkConfigDao", Intrinsics.stringPlus("exception: ", e));
                    }
                    cursor.close();
                    // Reached even after a caught mapping or insert failure, so the transaction
                    // commits whatever work did complete.
                    db_s.setTransactionSuccessful();
                } catch (Exception e) {
                    // Catches failures outside the inner try, such as opening the database,
                    // running the query or closing the cursor. The transaction then ends without
                    // being marked successful, so any write made in it is rolled back.
                    Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
                } finally {
                    if (db_s != null) {
                        // endTransaction runs whenever a handle was obtained; if
                        // setTransactionSuccessful was not called first, the changes are
                        // discarded.
                        db_s.endTransaction();
                    }
                }
                if (db_s != null) {
                    // The handle is closed after the transaction has ended and while the lock is
                    // still held, so the next operation opens a fresh one.
                    db_s.close();
                }
            }
        }
        // If mapping the stored row failed, the cache is still null here and checkNotNull throws,
        // so this method returns a config or throws, never null.
        AppConfig appConfig = this.cachedConfig;
        Intrinsics.checkNotNull(appConfig);
        return appConfig;
    }

    /**
     * Replaces the cached beacon list JSON and rewrites the whole stored row. Loading the cache
     * first gives an object and an id to update, and every other field is written back with its
     * current cached value.
     */
    public final void updateBeaconList(final String beaconListJson) {
        Intrinsics.checkNotNullParameter(beaconListJson, "beaconListJson");
        if (this.cachedConfig == null) {
            // getSdkConfig throws if it cannot produce a config, so past this point the cache is
            // non-null.
            getSdkConfig();
        }
        final DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase db_s = null;
            try {
                db_s = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (db_s != null) {
                    // Starts the transaction that the finally block ends; the update is kept only
                    // if setTransactionSuccessful is reached.
                    db_s.beginTransaction();
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig);
                    // The cache is changed before the database write. If the update below throws,
                    // the catch logs it and the transaction rolls back, leaving memory with the
                    // new list while the table keeps the old one.
                    appConfig.setBeaconListJson(beaconListJson);
                }
                String[] selectionArgs = new String[1];
                AppConfig appConfig2 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig2);
                // The row is matched on the cached _id. For example, a cached id of 0 gives
                // selection args ["0"], and the update touches only rows whose _id is 0.
                selectionArgs[0] = String.valueOf(appConfig2.getId());
                SdkConfigMapper.Companion companion = SdkConfigMapper.companion;
                AppConfig appConfig3 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig3);
                // toContentValues serializes the entire cached object, so this overwrites the full
                // row rather than one column. The returned count is the number of rows with that
                // _id, and 0 when none match.
                int updateCount = db_s.update("SdkConfig", companion.toContentValues(appConfig3), "_id = ?", selectionArgs);
                DebugLog.INSTANCE.log("SdkConfigDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                // Only reached when the update did not throw; on an exception the catch skips it
                // and endTransaction rolls the write back.
                db_s.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (db_s != null) {
                    db_s.endTransaction();
                }
            }
            // Closed only after the transaction has ended and still under the lock, as in
            // getSdkConfig.
            if (db_s != null) {
                db_s.close();
            }
        }
    }

    /**
     * Copies server settings from a ResponseData into the cached config and saves it. Flag values
     * arrive as integers and only 1 turns a flag on. Several intervals fall back to fixed values
     * when the server sends zero or a negative number. Fields not assigned here, such as the terms
     * agreement flag, the beacon list and the id, keep their cached values and are written back
     * unchanged.
     */
    public final void updateFromSdkSettings(final ResponseData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.cachedConfig == null) {
            // Same load-first step as updateBeaconList; a failed load throws here before any field
            // is changed.
            getSdkConfig();
        }
        final DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase db_s = null;
            try {
                db_s = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (db_s != null) {
                    db_s.beginTransaction();
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig);
                    // Each "== 1" comparison maps the incoming integer to a boolean: 1 gives true,
                    // while 0, 2 or -1 give false.
                    appConfig.setEnableDetectSharedBeacon(data.getEnableDetectSharedBeacon() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig2 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig2);
                    appConfig2.setEnableSecurityMode(data.getEnableSecurityMode() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig3 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig3);
                    appConfig3.setAgreementNotRequired(data.getAgreementNotRequired() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig4 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig4);
                    appConfig4.setDisableBehaviorLog(data.getDisableBehaviorLog() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig5 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig5);
                    // Copied as is with no fallback, so a zero scan interval from the server is
                    // stored as zero.
                    appConfig5.setScanInterval(data.getScanInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig6 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig6);
                    appConfig6.setDisableLocationOnExitLog(data.getDisableLocationOnExitLog() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig7 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig7);
                    appConfig7.setScanDuration(data.getScanDuration());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig8 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig8);
                    appConfig8.setCorrectImm(data.getCorrectImm());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig9 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig9);
                    appConfig9.setScanByDistanceInterval(data.getScanByDistanceInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig10 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig10);
                    appConfig10.setDisableRealtimeSendLogs(data.getDisableRealtimeSendLogs() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig11 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig11);
                    // Zero or negative means unset. For example, 0 or -5 stores 300, while 120
                    // stores 120.
                    appConfig11.setLocationLogInterval(data.getLocationLogInterval() <= 0 ? 300 : data.getLocationLogInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig12 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig12);
                    // Same kind of fallback with 600: a status interval of 0 stores 600, and one
                    // of 900 stores 900.
                    appConfig12.setStatusInterval(data.getGetStatusInterval() <= 0 ? 600 : data.getGetStatusInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig13 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig13);
                    // Fallback of 5 for the geofence interval and, on the next assignment, 300 for
                    // its duration, applied only when the server value is zero or below.
                    appConfig13.setGeoFenceInterval(data.getGeoFenceInterval() <= 0 ? 5 : data.getGeoFenceInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig14 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig14);
                    appConfig14.setGeoFenceDuration(data.getGeoFenceDuration() <= 0 ? 300 : data.getGeoFenceDuration());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig15 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig15);
                    // Copied without a fallback, so zero is stored as sent.
                    appConfig15.setMaxNumberOfLogs(data.getMaxNumberOfLogs());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig16 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig16);
                    appConfig16.setCorrectNear(data.getCorrectNear());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig17 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig17);
                    appConfig17.setBleScanMode(data.getBleScanMode());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig18 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig18);
                    appConfig18.setLocationPriority(data.getLocationPriority());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig19 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig19);
                    appConfig19.setLocationIntervalMillis(data.getLocationIntervalMillis());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig20 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig20);
                    appConfig20.setLocationFastestIntervalMillis(data.getLocationFastestIntervalMillis());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig21 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig21);
                    // Both intervals come from getters ending in InMinute and are stored
                    // unchanged, with no unit conversion in this method; updateFromSdkPolicy fills
                    // the same fields from its own getters.
                    appConfig21.setSendLogsInterval(data.getSendLogsIntervalInMinute());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig22 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig22);
                    appConfig22.setUpdateBeaconsInterval(data.getUpdateBeaconsIntervalInMinute());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig23 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig23);
                    appConfig23.setDisableUnlistedBeaconInquiries(data.getDisableUnlistedBeaconInquiries() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig24 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig24);
                    // Long comparison: a request interval of 0L or below stores 300L, and any
                    // positive value is kept.
                    appConfig24.setConditionalContentRequestInterval(data.getConditionalContentRequestInterval() <= 0L ? 300L : data.getConditionalContentRequestInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig25 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig25);
                    appConfig25.setConditionalContentLocationValidPeriod(data.getConditionalContentLocationValidPeriod());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig26 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig26);
                    // Stored as the raw integer, not reduced to a boolean like the flags above.
                    appConfig26.setEnableDebugMode(data.getEnableDebugMode());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig27 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig27);
                    appConfig27.setLocationMinUpdateDistanceMeters(data.getLocationMinUpdateDistanceMeters());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig28 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig28);
                    appConfig28.setRecordUseragentFlg(data.getRecordUseragentFlg());
                }
                String[] selectionArgs = new String[1];
                AppConfig appConfig29 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig29);
                selectionArgs[0] = String.valueOf(appConfig29.getId());
                SdkConfigMapper.Companion companion = SdkConfigMapper.companion;
                AppConfig appConfig30 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig30);
                // Same full-row write keyed on the cached id as in updateBeaconList. An exception
                // here is caught below and the write rolls back, while the cache keeps the values
                // already copied.
                int updateCount = db_s.update("SdkConfig", companion.toContentValues(appConfig30), "_id = ?", selectionArgs);
                DebugLog.INSTANCE.log("SdkConfigDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                db_s.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (db_s != null) {
                    db_s.endTransaction();
                }
            }
            if (db_s != null) {
                db_s.close();
            }
        }
    }

    /**
     * Applies an SdkPolicy to the cached config with the same field list, flag rule and fallback
     * values as updateFromSdkSettings, then writes the full row back. Only the getters differ, so
     * both methods need the same change when a field is added.
     */
    public final void updateFromSdkPolicy(final SdkPolicy data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.cachedConfig == null) {
            // Loading first means an empty table gets its default row inserted before the policy
            // is applied.
            getSdkConfig();
        }
        final DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase db_s = null;
            try {
                db_s = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (db_s != null) {
                    db_s.beginTransaction();
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig);
                    // As in the settings path, flags turn on only for the value 1.
                    appConfig.setEnableDetectSharedBeacon(data.getEnableDetectSharedBeacon() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig2 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig2);
                    appConfig2.setEnableSecurityMode(data.getEnableSecurityMode() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig3 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig3);
                    appConfig3.setAgreementNotRequired(data.getAgreementNotRequired() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig4 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig4);
                    appConfig4.setDisableBehaviorLog(data.getDisableBehaviorLog() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig5 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig5);
                    appConfig5.setScanInterval(data.getScanInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig6 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig6);
                    appConfig6.setDisableLocationOnExitLog(data.getDisableLocationOnExitLog() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig7 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig7);
                    appConfig7.setScanDuration(data.getScanDuration());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig8 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig8);
                    appConfig8.setCorrectImm(data.getCorrectImm());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig9 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig9);
                    appConfig9.setScanByDistanceInterval(data.getScanByDistanceInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig10 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig10);
                    appConfig10.setDisableRealtimeSendLogs(data.getDisableRealtimeSendLogs() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig11 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig11);
                    // Fallbacks match the settings path when the policy sends zero or less: 300
                    // for the location log interval, 600 for the status interval, 5 and 300 for
                    // the geofence interval and duration, and 300L for the conditional content
                    // request interval.
                    appConfig11.setLocationLogInterval(data.getLocationLogInterval() <= 0 ? 300 : data.getLocationLogInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig12 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig12);
                    // Read through getStatusInterval here, where the settings path uses
                    // getGetStatusInterval; both fill the same stored field.
                    appConfig12.setStatusInterval(data.getStatusInterval() <= 0 ? 600 : data.getStatusInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig13 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig13);
                    appConfig13.setGeoFenceInterval(data.getGeoFenceInterval() <= 0 ? 5 : data.getGeoFenceInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig14 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig14);
                    appConfig14.setGeoFenceDuration(data.getGeoFenceDuration() <= 0 ? 300 : data.getGeoFenceDuration());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig15 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig15);
                    appConfig15.setMaxNumberOfLogs(data.getMaxNumberOfLogs());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig16 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig16);
                    appConfig16.setCorrectNear(data.getCorrectNear());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig17 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig17);
                    appConfig17.setBleScanMode(data.getBleScanMode());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig18 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig18);
                    appConfig18.setLocationPriority(data.getLocationPriority());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig19 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig19);
                    appConfig19.setLocationIntervalMillis(data.getLocationIntervalMillis());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig20 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig20);
                    appConfig20.setLocationFastestIntervalMillis(data.getLocationFastestIntervalMillis());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig21 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig21);
                    // Taken from getSendLogsInterval here and from getUpdateBeaconsInterval below,
                    // and stored unchanged into the same fields the settings path fills from its
                    // InMinute getters.
                    appConfig21.setSendLogsInterval(data.getSendLogsInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig22 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig22);
                    appConfig22.setUpdateBeaconsInterval(data.getUpdateBeaconsInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig23 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig23);
                    appConfig23.setDisableUnlistedBeaconInquiries(data.getDisableUnlistedBeaconInquiries() == 1);
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig24 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig24);
                    appConfig24.setConditionalContentRequestInterval(data.getConditionalContentRequestInterval() <= 0L ? 300L : data.getConditionalContentRequestInterval());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig25 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig25);
                    appConfig25.setConditionalContentLocationValidPeriod(data.getConditionalContentLocationValidPeriod());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig26 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig26);
                    appConfig26.setEnableDebugMode(data.getEnableDebugMode());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig27 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig27);
                    appConfig27.setLocationMinUpdateDistanceMeters(data.getLocationMinUpdateDistanceMeters());
                }
                if (this.cachedConfig != null) {
                    AppConfig appConfig28 = this.cachedConfig;
                    Intrinsics.checkNotNull(appConfig28);
                    appConfig28.setRecordUseragentFlg(data.getRecordUseragentFlg());
                }
                String[] selectionArgs = new String[1];
                AppConfig appConfig29 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig29);
                selectionArgs[0] = String.valueOf(appConfig29.getId());
                SdkConfigMapper.Companion companion = SdkConfigMapper.companion;
                AppConfig appConfig30 = this.cachedConfig;
                Intrinsics.checkNotNull(appConfig30);
                // The count is the number of rows with the cached _id. A count of 0 means nothing
                // matched, for instance when the default row was never inserted.
                int updateCount = db_s.update("SdkConfig", companion.toContentValues(appConfig30), "_id = ?", selectionArgs);
                DebugLog.INSTANCE.log("SdkConfigDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                // The commit only happens when every assignment and the update succeeded.
                db_s.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (db_s != null) {
                    db_s.endTransaction();
                }
            }
            if (db_s != null) {
                // Closed after endTransaction and still inside the lock, so the next operation
                // starts with a new handle.
                db_s.close();
            }
        }
    }
}
