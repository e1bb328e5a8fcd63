/*
 * Keeps a local SQLite table, CachedBeacon, of detected beacons. Each row holds the beacon's
 * identifiers, its last position and signal data, its detection time and an optional beacon_id.
 * One shared instance is created lazily through the nested Companion and reaches the database
 * through DatabaseManager. Every database access takes the manager's lock, opens the helper
 * database, runs one query or one transaction, and closes the database before releasing the lock.
 * Failures are logged and swallowed, so lookups return an empty list or null. Writes that need an
 * existing row first read it with the find methods, change it in memory and write it back by its
 * _id.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import config.AppConstants;

import database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mapper.BeaconMapper;

import entity.Beacon;

import app.http.DebugLog;
import app.http.JsonFields;

public final class BeaconCacheDao {
    /**
     * The shared manager; every method uses its lock and its helper, so all access from this class
     * is serialised on that one lock.
     */
    private final DatabaseManager databaseManager;
    public static final Companion Companion = new Companion(null);
    /**
     * Singleton slot, read and written only through getCachedInstance and setCachedInstance.
     * Companion.getInstance fills it on the first call.
     */
    private static BeaconCacheDao instance;

    private BeaconCacheDao() {
        this.databaseManager = DatabaseManager.companion.getInstance();
    }

    /**
     * Public entry to the private constructor, so that Companion can create the single instance.
     */
    public BeaconCacheDao(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final BeaconCacheDao getInstance() {
        return Companion.getInstance();
    }

    public static final BeaconCacheDao getCachedInstance() {
        return instance;
    }

    public static final void setCachedInstance(BeaconCacheDao beaconCacheDao) {
        instance = beaconCacheDao;
    }

    /**
     * Maps the cursor's current row to a Beacon by column name. getColumnIndexOrThrow throws if a
     * column is missing, and the callers' catch blocks log that. Major, minor, rssi, latitude and
     * longitude come from primitive getters and are then boxed, so a Beacon built here never holds
     * null for them.
     */
    private final Beacon readBeacon(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        Integer major = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("major")));
        Integer minor = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("minor")));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        long lastDetected = cursor.getLong(cursor.getColumnIndexOrThrow("last_detected"));
        Integer rssi = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("rssi")));
        Double latitude = Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        Double longitude = Double.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        double altitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude"));
        float accuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy"));
        float verticalAccuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("vertical_accuracy"));
        return new Beacon(id, uuid, major, minor, address, Long.valueOf(lastDetected), rssi, latitude, longitude, Double.valueOf(altitude), accuracy, verticalAccuracy, cursor.getLong(cursor.getColumnIndexOrThrow("timelag")), cursor.getFloat(cursor.getColumnIndexOrThrow("detected_distance")), cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id")));
    }

    /**
     * Deletes every row whose beacon_id equals the argument, which may be several rows or none. A
     * count of zero is logged like any other count and is not treated as an error.
     */
    public final void deleteByBeaconId(long beaconId) {
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                int deleteCount = database.delete("CachedBeacon", "beacon_id = ?", new String[]{String.valueOf(beaconId)});
                DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("Delete count:", Integer.valueOf(deleteCount)));
                // Marks the transaction successful so that endTransaction in the finally block
                // commits it. If the delete throws, this step is skipped and endTransaction rolls
                // the transaction back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            // Closing happens inside the synchronized block, after the transaction has ended,
            // whether or not an exception was caught.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns every cached row in the order the query yields them. The list is empty when the
     * table is empty or the query fails. If readBeacon throws partway through, the rows read up to
     * that point stay in the list.
     */
    public final List<Beacon> getAllBeacons() {
        List<Beacon> beacons = new ArrayList<>();
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from CachedBeacon", null);
                // Logs the row count before iteration, so the log shows how many rows the loop is
                // expected to read.
                DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("getAllCachedBeacon count=", Integer.valueOf(cursor.getCount())));
                while (cursor.moveToNext()) {
                    beacons.add(readBeacon(cursor));
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beacons;
    }

    /**
     * Returns all rows matching uuid, major and minor whatever their address. Because address is
     * not part of this key, several rows can match. The numbers are bound as strings, for example
     * major 7 becomes "7".
     */
    public final List<Beacon> findByUuidMajorMinor(String uuid, int major, int minor) {
        List<Beacon> beacons = new ArrayList<>();
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getReadableDatabase();
                Cursor cursor = database.query("CachedBeacon", null, "uuid=? AND major=? AND minor=?", new String[]{uuid, String.valueOf(major), String.valueOf(minor)}, null, null, null, null);
                while (cursor.moveToNext()) {
                    beacons.add(readBeacon(cursor));
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beacons;
    }

    /**
     * Returns the first row with the given beacon_id. It returns null when no row matches or when
     * the query fails.
     */
    public final Beacon findByBeaconId(long beaconId) {
        DatabaseManager databaseManager = this.databaseManager;
        Beacon beacon;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            beacon = null;
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from CachedBeacon WHERE beacon_id = ?", new String[]{String.valueOf(beaconId)});
                // The cursor starts before the first row, so it is moved there only when at least
                // one row exists. Any further matching rows are ignored.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    beacon = readBeacon(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beacon;
    }

    /**
     * Exact match on all four fields, returning the first matching row, or null when none matches
     * or the query fails.
     */
    public final Beacon findByUuidMajorMinorAddress(String uuid, int major, int minor, String address) {
        DatabaseManager databaseManager = this.databaseManager;
        Beacon beacon;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            beacon = null;
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getReadableDatabase();
                Cursor cursor = database.query("CachedBeacon", null, "uuid=? AND major=? AND minor=? AND address=?", new String[]{uuid, String.valueOf(major), String.valueOf(minor), address}, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    beacon = readBeacon(cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beacon;
    }

    /**
     * Updates the matching cached row, or inserts a new one when none is found. In both cases
     * lastDetected is set to the current time rather than to a time supplied by the caller.
     */
    public final void upsert(long beaconId, String uuid, int major, int minor, String address, int rssi, double latitude, double longitude, double altitude, float accuracy, float verticalAccuracy, long timelag, float detectedDistance) {
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            Beacon beacon;
            // A positive beaconId is the only key used when present. Zero or less falls back to
            // matching uuid, major, minor and address. The lookup takes the same lock again (it
            // is reentrant), so no other upsert can insert the row between lookup and write.
            if (beaconId > 0) {
                beacon = findByBeaconId(beaconId);
            } else {
                beacon = findByUuidMajorMinorAddress(uuid, major, minor, address);
            }
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                // The update copies every argument except address and beaconId onto the row. A row
                // found by beaconId therefore keeps its stored address, and a row found by address
                // keeps its stored beacon_id.
                if (beacon != null) {
                    beacon.setUuid(uuid);
                    beacon.setMajor(major);
                    beacon.setMinor(minor);
                    beacon.setRssi(rssi);
                    beacon.setLastDetected(System.currentTimeMillis());
                    beacon.setLatitude(latitude);
                    beacon.setLongitude(longitude);
                    beacon.setAltitude(altitude);
                    beacon.setAccuracy(accuracy);
                    beacon.setVerticalAccuracy(verticalAccuracy);
                    beacon.setTimelag(timelag);
                    beacon.setDetectedDistance(detectedDistance);
                    // Writes the whole row back, keyed by its primary key _id from the lookup, so
                    // exactly that row is changed.
                    int updateCount = database.update("CachedBeacon", BeaconMapper.Companion.toContentValues(beacon), "_id = ?", new String[]{String.valueOf(beacon.getId())});
                    DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                } else {
                    // Starts from an empty Beacon through the default-arguments constructor, then
                    // sets each field. The given beaconId is stored as is, so a zero or negative
                    // id from the fallback path is stored too.
                    Beacon newBeacon = new Beacon(0L, null, null, null, null, null, null, null, null, null, 0.0f, 0.0f, 0L, 0.0f, 0L, 32767, null);
                    newBeacon.setBeaconId(beaconId);
                    newBeacon.setUuid(uuid);
                    newBeacon.setMajor(major);
                    newBeacon.setMinor(minor);
                    newBeacon.setAddress(address);
                    newBeacon.setRssi(rssi);
                    newBeacon.setLastDetected(System.currentTimeMillis());
                    newBeacon.setLatitude(latitude);
                    newBeacon.setLongitude(longitude);
                    newBeacon.setAltitude(altitude);
                    newBeacon.setAccuracy(accuracy);
                    newBeacon.setVerticalAccuracy(verticalAccuracy);
                    newBeacon.setTimelag(timelag);
                    newBeacon.setDetectedDistance(detectedDistance);
                    // insertOrThrow throws on any insert failure. The catch below then logs it,
                    // setTransactionSuccessful is skipped, and the transaction is rolled back.
                    database.insertOrThrow("CachedBeacon", null, BeaconMapper.Companion.toContentValues(newBeacon));
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Attaches a beacon_id to one cached row. With the default address, the row is chosen among
     * the uuid, major and minor matches by distance from the given position. With any other
     * address, the row must match all four fields exactly. If nothing matches, no row is written,
     * but the empty transaction is still committed.
     */
    public final void assignBeaconId(long beaconId, String findUuid, int major, int minor, String findAddress, double latitude, double longitude) {
        Beacon beacon;
        // With the default address, take the cached beacon nearest to the given position
        if (Intrinsics.areEqual(findAddress, AppConstants.getDefaultAddress())) {
            // Keeps the closest candidate. For example, with candidates at distances 120 and 40,
            // the first sets the minimum to 120 and the second replaces it with 40. On a tie the
            // earlier candidate stays, because the comparison is strict.
            double minDistance = Double.MAX_VALUE;
            beacon = null;
            for (Beacon candidate : findByUuidMajorMinor(findUuid, major, minor)) {
                Double beaconLatitude = candidate.getLatitude();
                if (beaconLatitude != null) {
                    double beaconLatitudeValue = beaconLatitude.doubleValue();
                    Double beaconLongitude = candidate.getLongitude();
                    if (beaconLongitude != null) {
                        double beaconLongitudeValue = beaconLongitude.doubleValue();
                        double distance = JsonFields.Companion.distance(latitude, longitude, beaconLatitudeValue, beaconLongitudeValue);
                        if (distance < minDistance) {
                            beacon = candidate;
                            minDistance = distance;
                        }
                    }
                }
            }
        } else {
            beacon = findByUuidMajorMinorAddress(findUuid, major, minor, findAddress);
        }
        // Unlike upsert, the lookup above runs before this lock is taken, so finding the row and
        // writing it are two separately locked steps.
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                if (beacon != null) {
                    // Only beacon_id changes; every other column is written back with the values
                    // read during the lookup.
                    beacon.setBeaconId(beaconId);
                    int updateCount = database.update("CachedBeacon", BeaconMapper.Companion.toContentValues(beacon), "_id = ?", new String[]{String.valueOf(beacon.getId())});
                    DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Sets lastDetected to now on the first row with the given beacon_id. When no row matches,
     * nothing is written. The lookup runs before the lock is taken, as in assignBeaconId.
     */
    public final void refreshByBeaconId(long beaconId) {
        Beacon beacon = findByBeaconId(beaconId);
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                if (beacon != null) {
                    beacon.setLastDetected(System.currentTimeMillis());
                    int updateCount = database.update("CachedBeacon", BeaconMapper.Companion.toContentValues(beacon), "_id = ?", new String[]{String.valueOf(beacon.getId())});
                    DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Same as refreshByBeaconId, but the row is found by uuid, major, minor and address.
     */
    public final void refreshByAddress(String uuid, int major, int minor, String address) {
        Beacon beacon = findByUuidMajorMinorAddress(uuid, major, minor, address);
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                if (beacon != null) {
                    beacon.setLastDetected(System.currentTimeMillis());
                    int updateCount = database.update("CachedBeacon", BeaconMapper.Companion.toContentValues(beacon), "_id = ?", new String[]{String.valueOf(beacon.getId())});
                    DebugLog.Companion.log("CachedBeaconDao", Intrinsics.stringPlus("Update count:", Integer.valueOf(updateCount)));
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Holds the lazily created single instance of BeaconCacheDao.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked creation. The first check skips the lock once the instance exists. The
         * second check, inside synchronized(this), ensures that when two threads both see null,
         * only the first creates the instance and the other returns it.
         */
        public final BeaconCacheDao getInstance() {
            BeaconCacheDao dao = BeaconCacheDao.getCachedInstance();
            if (dao == null) {
                synchronized (this) {
                    dao = BeaconCacheDao.getCachedInstance();
                    if (dao == null) {
                        dao = new BeaconCacheDao(null);
                        BeaconCacheDao.setCachedInstance(dao);
                    }
                }
            }
            return dao;
        }
    }
}
