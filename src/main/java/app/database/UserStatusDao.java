package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import app.http.DebugLog;
import app.http.DebugLog.DebugLogger;

import converter.UserStatusConverter;

import database.DatabaseManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import entity.PushSettings;

import enums.AuthorizationState;

/**
 * Holds one cached PushSettings read from the first row of the UserStatus table. It loads that row
 * lazily, creating a row when the table is empty, and writes partial updates back both to that row
 * and to the cached object.
 */
public final class UserStatusDao {
    /**
     * Shared instance, created on demand by Companion.getInstance and replaceable through
     * setInstance.
     */
    private static UserStatusDao instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Cache of the UserStatus row: null until getUserStatus first succeeds, then reused by every
     * later read and patched in place by updateUserStatus.
     */
    private PushSettings userStatus;
    /**
     * Supplies the database helper and the lock object that every read and write in this class
     * synchronizes on.
     */
    private final DatabaseManager databaseManager;

    /**
     * Private so that instances come from the companion accessor.
     */
    private UserStatusDao() {
        this.databaseManager = DatabaseManager.companion.getInstance();
    }

    /**
     * Same as the private constructor; the marker argument is unused and only makes this overload
     * distinct.
     */
    public /* synthetic */ UserStatusDao(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * Static shortcut to Companion.getInstance, so callers get the same shared object either way.
     */
    public static final UserStatusDao getInstance() {
        return Companion.getInstance();
    }

    /**
     * Public setter, so code outside the companion can also replace the shared instance, for
     * example with null to force a new one on the next getInstance call.
     */
    public static final void setInstance(UserStatusDao userStatusDao) {
        instance = userStatusDao;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked creation: an unsynchronized read first, so the common case takes no lock,
         * then a second read under the companion's monitor, so two threads racing past the first
         * check still build only one instance.
         */
        public final UserStatusDao getInstance() {
            UserStatusDao userStatusDao = UserStatusDao.instance;
            if (userStatusDao == null) {
                synchronized (this) {
                    // Re-read under the lock, since another thread may have created the instance
                    // between the first check and acquiring the monitor.
                    userStatusDao = UserStatusDao.instance;
                    if (userStatusDao == null) {
                        userStatusDao = new UserStatusDao(null);
                        UserStatusDao.setInstance(userStatusDao);
                    }
                }
            }
            return userStatusDao;
        }
    }

    /**
     * Maps the row under the cursor to a PushSettings, column by column. getColumnIndexOrThrow
     * throws if any named column is absent, and the cursor must already be positioned on a row.
     */
    private final PushSettings readUserStatus(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        double lastLon = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lon"));
        double lastLat = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lat"));
        double lastAlt = cursor.getDouble(cursor.getColumnIndexOrThrow("last_alt"));
        float lastAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("last_accuracy"));
        long locationTime = cursor.getLong(cursor.getColumnIndexOrThrow("location_time"));
        int rangeId = cursor.getInt(cursor.getColumnIndexOrThrow("range_id"));
        double beaconUpdateLon = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lon"));
        double beaconUpdateLat = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lat"));
        long lastLocationRequestTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_location_request_time"));
        long lastScanStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_scan_start_time"));
        long lastCheckExitTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_check_exit_time"));
        long lastCheckUserStatusTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_check_user_status_time"));
        long lastBeaconListUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_beacon_list_update_time"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("user_status"));
        int apikeyAuthorized = cursor.getInt(cursor.getColumnIndexOrThrow("apikey_authorized"));
        float lastVerticalAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("last_verticalAccuracy"));
        long lastSendLogsTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_send_logs_time"));
        double locationDistanceThreshold = cursor.getDouble(cursor.getColumnIndexOrThrow("location_distance_threshold"));
        int maskBeaconId = cursor.getInt(cursor.getColumnIndexOrThrow("mask_beacon_id"));
        int maskRssi = cursor.getInt(cursor.getColumnIndexOrThrow("mask_rssi"));
        int locationDigits = cursor.getInt(cursor.getColumnIndexOrThrow("location_digits"));
        String attributeParams = cursor.getString(cursor.getColumnIndexOrThrow("attribute_params"));
        // The string columns attribute_params, last_sdk_version and appset_id are checked here, so
        // a SQL NULL in any of them throws instead of producing a null field.
        Intrinsics.checkNotNullExpressionValue(attributeParams, "c.getString(c.getColumnI\u2026COLUMN_ATTRIBUTE_PARAMS))");
        // Booleans are stored as integers: only 1 reads as true, and any other value, including 2,
        // reads as false.
        boolean updatingBeaconList = cursor.getInt(cursor.getColumnIndexOrThrow("updating_beaconlist")) == 1;
        String lastSdkVersion = cursor.getString(cursor.getColumnIndexOrThrow("last_sdk_version"));
        Intrinsics.checkNotNullExpressionValue(lastSdkVersion, "c.getString(c.getColumnI\u2026COLUMN_LAST_SDK_VERSION))");
        long lastGeofenceStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_geofence_start_time"));
        int sendlogErrorCount = cursor.getInt(cursor.getColumnIndexOrThrow("sendlog_error_count"));
        String appsetId = cursor.getString(cursor.getColumnIndexOrThrow("appset_id"));
        Intrinsics.checkNotNullExpressionValue(appsetId, "c.getString(c.getColumnI\u2026sTable.COLUMN_APPSET_ID))");
        // The last three values are read inline and passed straight to the constructor:
        // changed_extra becomes a boolean by the same 1-means-true rule, downloadgroups_expires is
        // a long, and content_send_limit_expires is an int.
        return new PushSettings(id, lastLon, lastLat, lastAlt, lastAccuracy, locationTime, rangeId, beaconUpdateLon, beaconUpdateLat, lastLocationRequestTime, lastScanStartTime, lastCheckExitTime, lastCheckUserStatusTime, lastBeaconListUpdateTime, status, apikeyAuthorized, lastVerticalAccuracy, lastSendLogsTime, locationDistanceThreshold, maskBeaconId, maskRssi, locationDigits, attributeParams, updatingBeaconList, lastSdkVersion, lastGeofenceStartTime, sendlogErrorCount, appsetId, cursor.getInt(cursor.getColumnIndexOrThrow("changed_extra")) == 1, cursor.getLong(cursor.getColumnIndexOrThrow("downloadgroups_expires")), cursor.getInt(cursor.getColumnIndexOrThrow("content_send_limit_expires")));
    }

    /**
     * Fills in defaults for updateUserStatus: each bit of mask, from 1 for distanceThreshold up to
     * 2097152 for contentSendLimitExpires, replaces the matching argument with null, which
     * updateUserStatus treats as leave unchanged. For example, passing only userStatus uses mask
     * 4194303 minus 32, which is 4194271, so every other parameter is nulled.
     */
    public static /* synthetic */ void updateUserStatus$default(UserStatusDao userStatusDao, Double distanceThreshold, Integer maskBeaconId, Integer maskRssi, Integer locationDigits, String attributeParams, Integer userStatus, Long lastCheckUserStatusTime, Long lastGeofenceStartTime, Location location, Long locationRequestTime, AuthorizationState apikeyAuthorized, String lastSdkVersion, Double beaconUpdateLon, Double beaconUpdateLat, Long lastBeaconListUpdateTime, Integer sendlogErrorCount, Long lastSendLogsTime, Long lastScanStartTime, String appsetId, Boolean changedExtra, Long downloadgroupsExpires, Integer contentSendLimitExpires, int mask, Object marker) {
        userStatusDao.updateUserStatus(
                (mask & 1) != 0 ? null : distanceThreshold,
                (mask & 2) != 0 ? null : maskBeaconId,
                (mask & 4) != 0 ? null : maskRssi,
                (mask & 8) != 0 ? null : locationDigits,
                (mask & 16) != 0 ? null : attributeParams,
                (mask & 32) != 0 ? null : userStatus,
                (mask & 64) != 0 ? null : lastCheckUserStatusTime,
                (mask & 128) != 0 ? null : lastGeofenceStartTime,
                (mask & 256) != 0 ? null : location,
                (mask & 512) != 0 ? null : locationRequestTime,
                (mask & 1024) != 0 ? null : apikeyAuthorized,
                (mask & 2048) != 0 ? null : lastSdkVersion,
                (mask & 4096) != 0 ? null : beaconUpdateLon,
                (mask & 8192) != 0 ? null : beaconUpdateLat,
                (mask & 16384) != 0 ? null : lastBeaconListUpdateTime,
                (mask & 32768) != 0 ? null : sendlogErrorCount,
                (mask & 65536) != 0 ? null : lastSendLogsTime,
                (mask & 131072) != 0 ? null : lastScanStartTime,
                (mask & 262144) != 0 ? null : appsetId,
                (mask & 524288) != 0 ? null : changedExtra,
                (mask & 1048576) != 0 ? null : downloadgroupsExpires,
                (mask & 2097152) != 0 ? null : contentSendLimitExpires);
    }

    /**
     * Returns the cached row, loading it from the database on first use. The first load reads one
     * row under the manager's lock inside a transaction, or inserts a default row when the table
     * is empty.
     */
    public final PushSettings getUserStatus() {
        PushSettings pushSettings = this.userStatus;
        // Fast path with no lock and no database access once the cache is set.
        if (pushSettings != null) {
            return pushSettings;
        }
        DatabaseManager manager = this.databaseManager;
        // Serializes with any other code that holds the same manager lock, so the read and the
        // possible insert form one unit.
        synchronized (DatabaseManager.getLock(manager)) {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = DatabaseManager.getDbHelper(manager).getWritableDatabase();
                if (writableDatabase != null) {
                    writableDatabase.beginTransaction();
                }
                // Only the first row is ever used; the table is treated as holding a single status
                // row.
                Cursor cursor = writableDatabase.rawQuery("SELECT * from UserStatus limit 1", null);
                DebugLog.logger.debug("UserStatusDao", Intrinsics.stringPlus("getUserStatus count=", cursor.getCount()));
                try {
                    // With zero rows, the else branch creates the row, so the next call, even
                    // after a restart, finds one.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        // If readUserStatus throws, the inner catch logs the error and the cache
                        // stays null, so the non-null check after the lock then throws.
                        this.userStatus = readUserStatus(cursor);
                    } else {
                        // The mask leaves every field at its default value
                        PushSettings defaultStatus = new PushSettings(0, 0.0, 0.0, 0.0, 0.0f, 0L, 0, 0.0, 0.0, 0L, 0L, 0L, 0L, 0L, 0, 0, 0.0f, 0L, 0.0, 0, 0, 0, null, false, null, 0L, 0, null, false, 0L, 0, Integer.MAX_VALUE, null);
                        this.userStatus = defaultStatus;
                        UserStatusConverter.Companion converter = UserStatusConverter.companion;
                        Intrinsics.checkNotNull(defaultStatus);
                        // The default object becomes the cache before the insert, and the
                        // toContentValues conversion decides which columns the new row receives.
                        writableDatabase.insertOrThrow("UserStatus", null, converter.toContentValues(defaultStatus));
                    }
                } catch (Exception e) {
                    // Errors while reading or inserting are logged only; the code then still
                    // closes the cursor and marks the transaction successful.
                    DebugLog.logger.debug("UserStatusDao", Intrinsics.stringPlus("exception: ", e));
                }
                cursor.close();
                // Without this call, endTransaction below rolls the transaction back, which is
                // what happens when an exception skips past it.
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure in opening the database, starting the query or committing is logged
                // and swallowed; the method then continues to the cache check below.
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } catch (Throwable th) {
                if (writableDatabase != null) {
                    writableDatabase.endTransaction();
                }
                throw th;
            }
            // Ends the transaction after success as well as after a logged failure
            if (writableDatabase != null) {
                // Runs after a commit and after a logged exception alike; the database is then
                // closed, so each call opens it afresh through the helper.
                writableDatabase.endTransaction();
            }
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        PushSettings result = this.userStatus;
        // Throws when loading failed and left the cache null, rather than returning null to the
        // caller.
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * Loads the cache ahead of time, so the first real read or update does not pay for the query.
     */
    public final void prepare() {
        getUserStatus();
    }

    /**
     * Writes every non-null argument to the UserStatus row identified by the cached _id and copies
     * it into the cached object. Null arguments leave both the column and the cached field
     * unchanged; there are 22 optional values, and location fills six columns.
     */
    public final void updateUserStatus(Double distanceThreshold, Integer maskBeaconId, Integer maskRssi, Integer locationDigits, String attributeParams, Integer userStatus, Long lastCheckUserStatusTime, Long lastGeofenceStartTime, Location location, Long locationRequestTime, AuthorizationState apikeyAuthorized, String lastSdkVersion, Double beaconUpdateLon, Double beaconUpdateLat, Long lastBeaconListUpdateTime, Integer sendlogErrorCount, Long lastSendLogsTime, Long lastScanStartTime, String appsetId, Boolean changedExtra, Long downloadgroupsExpires, Integer contentSendLimitExpires) {
        PushSettings pushSettings;
        // Loads the cache first, because the row's _id comes from it and the cached fields are
        // patched below.
        if (this.userStatus == null) {
            getUserStatus();
        }
        DatabaseManager manager = this.databaseManager;
        // Same lock as getUserStatus, so a load and an update never interleave with each other or
        // with other holders of that lock.
        synchronized (DatabaseManager.getLock(manager)) {
            SQLiteDatabase writableDatabase = null;
            try {
                writableDatabase = DatabaseManager.getDbHelper(manager).getWritableDatabase();
                if (writableDatabase != null) {
                    writableDatabase.beginTransaction();
                }
                // Collects only the columns to change. If every argument is null it stays empty,
                // and Android's update rejects empty values with an exception that the catch below
                // logs.
                ContentValues contentValues = new ContentValues();
                if (distanceThreshold != null) {
                    double threshold = distanceThreshold.doubleValue();
                    // Only a positive threshold is stored: 50.0 is written, while 0.0 or -3.0 is
                    // silently ignored.
                    if (threshold > 0.0d) {
                        contentValues.put("location_distance_threshold", Double.valueOf(threshold));
                        // Each branch patches the cached object as soon as its value is added
                        // here, before the UPDATE runs, so the cache already holds the new values
                        // when the statement executes.
                        pushSettings = this.userStatus;
                        if (pushSettings != null) {
                            pushSettings.setLocationDistanceThreshold(threshold);
                        }
                    }
                }
                if (maskBeaconId != null) {
                    int beaconIdMask = maskBeaconId.intValue();
                    contentValues.put("mask_beacon_id", Integer.valueOf(beaconIdMask));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setMaskBeaconId(beaconIdMask);
                    }
                }
                if (maskRssi != null) {
                    int rssiMask = maskRssi.intValue();
                    contentValues.put("mask_rssi", Integer.valueOf(rssiMask));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setMaskRssi(rssiMask);
                    }
                }
                if (locationDigits != null) {
                    int digits = locationDigits.intValue();
                    contentValues.put("location_digits", Integer.valueOf(digits));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLocationDigits(digits);
                    }
                }
                if (attributeParams != null) {
                    contentValues.put("attribute_params", attributeParams);
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setAttributeParams(attributeParams);
                    }
                }
                if (userStatus != null) {
                    int status = userStatus.intValue();
                    contentValues.put("user_status", Integer.valueOf(status));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setUserStatus(status);
                    }
                }
                if (lastCheckUserStatusTime != null) {
                    long checkTime = lastCheckUserStatusTime.longValue();
                    contentValues.put("last_check_user_status_time", Long.valueOf(checkTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastCheckUserStatusTime(checkTime);
                    }
                }
                if (lastGeofenceStartTime != null) {
                    long geofenceStartTime = lastGeofenceStartTime.longValue();
                    contentValues.put("last_geofence_start_time", Long.valueOf(geofenceStartTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastGeofenceStartTime(geofenceStartTime);
                    }
                }
                // One Location fills longitude, latitude, altitude, horizontal accuracy and time
                // together, plus vertical accuracy below.
                if (location != null) {
                    contentValues.put("last_lon", Double.valueOf(location.getLongitude()));
                    contentValues.put("last_lat", Double.valueOf(location.getLatitude()));
                    contentValues.put("last_alt", Double.valueOf(location.getAltitude()));
                    contentValues.put("last_accuracy", Float.valueOf(location.getAccuracy()));
                    contentValues.put("location_time", Long.valueOf(location.getTime()));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastLon(location.getLongitude());
                    }
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastLat(location.getLatitude());
                    }
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastAlt(location.getAltitude());
                    }
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastAccuracy(location.getAccuracy());
                    }
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLocationTime(location.getTime());
                    }
                    // Location.getVerticalAccuracyMeters exists only from API level 26.
                    if (Build.VERSION.SDK_INT >= 26) {
                        contentValues.put("last_verticalAccuracy", Float.valueOf(location.getVerticalAccuracyMeters()));
                        pushSettings = this.userStatus;
                        if (pushSettings != null) {
                            pushSettings.setLastVerticalAccuracy(location.getVerticalAccuracyMeters());
                        }
                    } else {
                        // Below API 26, -1.0 is stored for vertical accuracy, both in the column
                        // and in the cache.
                        contentValues.put("last_verticalAccuracy", Float.valueOf(-1.0f));
                        pushSettings = this.userStatus;
                        if (pushSettings != null) {
                            pushSettings.setLastVerticalAccuracy(-1.0f);
                        }
                    }
                }
                if (locationRequestTime != null) {
                    long requestTime = locationRequestTime.longValue();
                    contentValues.put("last_location_request_time", Long.valueOf(requestTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastLocationRequestTime(requestTime);
                    }
                }
                if (apikeyAuthorized != null) {
                    // The enum is stored as its integer value, both in the column and in the
                    // cache.
                    contentValues.put("apikey_authorized", Integer.valueOf(apikeyAuthorized.getValue()));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setApikeyAuthorized(apikeyAuthorized.getValue());
                    }
                }
                if (lastSdkVersion != null) {
                    contentValues.put("last_sdk_version", lastSdkVersion);
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastSdkVersion(lastSdkVersion);
                    }
                }
                if (beaconUpdateLon != null) {
                    double updateLon = beaconUpdateLon.doubleValue();
                    contentValues.put("beacon_update_lon", Double.valueOf(updateLon));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setBeaconUpdateLon(updateLon);
                    }
                }
                if (beaconUpdateLat != null) {
                    double updateLat = beaconUpdateLat.doubleValue();
                    contentValues.put("beacon_update_lat", Double.valueOf(updateLat));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setBeaconUpdateLat(updateLat);
                    }
                }
                if (lastBeaconListUpdateTime != null) {
                    long listUpdateTime = lastBeaconListUpdateTime.longValue();
                    contentValues.put("last_beacon_list_update_time", Long.valueOf(listUpdateTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastBeaconListUpdateTime(listUpdateTime);
                    }
                }
                if (sendlogErrorCount != null) {
                    int errorCount = sendlogErrorCount.intValue();
                    contentValues.put("sendlog_error_count", Integer.valueOf(errorCount));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setSendlogErrorCount(errorCount);
                    }
                }
                if (lastSendLogsTime != null) {
                    long sendLogsTime = lastSendLogsTime.longValue();
                    contentValues.put("last_send_logs_time", Long.valueOf(sendLogsTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastSendLogsTime(sendLogsTime);
                    }
                }
                if (lastScanStartTime != null) {
                    long scanStartTime = lastScanStartTime.longValue();
                    contentValues.put("last_scan_start_time", Long.valueOf(scanStartTime));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setLastScanStartTime(scanStartTime);
                    }
                }
                if (appsetId != null) {
                    contentValues.put("appset_id", appsetId);
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setAppsetId(appsetId);
                    }
                }
                if (changedExtra != null) {
                    boolean changed = changedExtra.booleanValue();
                    // Stored as a Boolean, which SQLite keeps as 1 or 0, matching the equals-1
                    // test in readUserStatus.
                    contentValues.put("changed_extra", Boolean.valueOf(changed));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setChangedExtra(changed);
                    }
                }
                if (downloadgroupsExpires != null) {
                    long groupsExpires = downloadgroupsExpires.longValue();
                    contentValues.put("downloadgroups_expires", Long.valueOf(groupsExpires));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setDownloadgroupsExpires(groupsExpires);
                    }
                }
                if (contentSendLimitExpires != null) {
                    int sendLimitExpires = contentSendLimitExpires.intValue();
                    contentValues.put("content_send_limit_expires", Integer.valueOf(sendLimitExpires));
                    pushSettings = this.userStatus;
                    if (pushSettings != null) {
                        pushSettings.setContentSendLimitExpires(sendLimitExpires);
                    }
                }
                String[] selectionArgs = new String[1];
                PushSettings cachedStatus = this.userStatus;
                // The cache must be set here; if the earlier load failed, this throws and the
                // catch below logs it.
                Intrinsics.checkNotNull(cachedStatus);
                selectionArgs[0] = String.valueOf(cachedStatus.getId());
                // Targets exactly the cached row by _id. A count of 0 means no row had that id,
                // and this is only logged.
                int updateCount = writableDatabase.update("UserStatus", contentValues, "_id = ?", selectionArgs);
                DebugLogger logger = DebugLog.logger;
                logger.debug("UserStatusDao", Intrinsics.stringPlus("values:", contentValues));
                logger.debug("UserStatusDao", Intrinsics.stringPlus("Update count:", updateCount));
                // Commits the UPDATE. An exception before this point leaves the transaction
                // unmarked, so it rolls back, while the cached fields already changed above stay
                // changed.
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // Failures are logged and swallowed, so callers get no signal that the write did
                // not happen.
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } catch (Throwable th) {
                // Non-Exception throwables roll back the transaction and propagate without the
                // close below.
                if (writableDatabase != null) {
                    writableDatabase.endTransaction();
                }
                throw th;
            }
            // Ends the transaction after success as well as after a logged failure
            if (writableDatabase != null) {
                // Ends the transaction, committing only if it was marked successful, then closes
                // the database, as getUserStatus does.
                writableDatabase.endTransaction();
            }
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
    }
}
