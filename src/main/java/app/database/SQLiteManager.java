/*
 * Stores beacon, contents and location log rows in SQLite tables and reads them back, and also
 * holds one pending user-agent string in memory. One lazily created instance serves the process,
 * and every database method goes through the same DatabaseManager: it takes that manager's lock,
 * opens a database from its helper, works inside a transaction, logs and swallows any exception,
 * ends the transaction and closes the database. Inserts build an entity record with id 0 and turn
 * it into ContentValues through the matching mapper object. Loads return the newest rows at or
 * before a timestamp, up to a limit, and delete the older matching rows in the same transaction.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import database.DatabaseManager;

import entity.BeaconLogRecord;
import entity.ContentsLogRecord;
import entity.LocationLogRecord;
import entity.UserAgentRecord;

import enums.BeaconEvent;
import enums.BeaconTargetType;
import enums.ContentSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mapper.BeaconLogMapper;
import mapper.ContentsLogMapper;
import mapper.LocationLogMapper;

/**
 * No database handle is kept between calls; each method gets one from DatabaseManager's helper and
 * closes it before giving up the lock.
 */
public final class SQLiteManager {
   /**
    * Shared DatabaseManager singleton; its lock serializes every database method here, and its
    * helper supplies the connection.
    */
   private final DatabaseManager databaseManager = DatabaseManager.companion.getInstance();
   /**
    * Kept in memory only and never written to a table; the empty string means nothing is pending,
    * which is how popUserAgentLogs reads it.
    */
   private String userAgent = "";
   /**
    * Volatile, so the unlocked first read in Companion.getInstance sees a fully built manager that
    * another thread published.
    */
   private static volatile SQLiteManager instance;
   public static final SQLiteManager.Companion Companion = new SQLiteManager.Companion();

   /**
    * Private, so new managers come only from Companion.getInstance; setInstance can still swap in
    * a different one.
    */
   private SQLiteManager() {
   }

   /**
    * Creates the instance on first use, so callers may come here or through the companion.
    */
   public static final SQLiteManager getInstance() {
      return Companion.getInstance();
   }

   /**
    * Replaces the held manager without locking; Companion.getInstance publishes through it, and
    * setting null makes the next getInstance build a new manager.
    */
   public static final void setInstance(SQLiteManager value) {
      instance = value;
   }

   /**
    * Columns are looked up by name, so a missing column throws IllegalArgumentException. A NULL
    * column reads back as null in the boxed locals, not as the primitive getter's 0.
    */
   private final BeaconLogRecord parseBeaconLog(Cursor c) {
      // The _id read here is the key that the delete methods and the trimming in loadBeaconLogs
      // match on.
      long id = c.getLong(c.getColumnIndexOrThrow("_id"));
      int logKind = c.getInt(c.getColumnIndexOrThrow("log_kind"));
      int eventKind = c.getInt(c.getColumnIndexOrThrow("event_kind"));
      long dateTime = c.getLong(c.getColumnIndexOrThrow("date_time"));
      long beaconId = c.getLong(c.getColumnIndexOrThrow("beacon_id"));
      int noticed = c.getInt(c.getColumnIndexOrThrow("noticed"));
      // Each nullable column is looked up twice, once for the isNull test and once for the value.
      Double latitude = c.isNull(c.getColumnIndexOrThrow("latitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("latitude"));
      Double longitude = c.isNull(c.getColumnIndexOrThrow("longitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("longitude"));
      Float accuracyHorizontal = c.isNull(c.getColumnIndexOrThrow("accuracy_horizontal")) ? null : c.getFloat(c.getColumnIndexOrThrow("accuracy_horizontal"));
      Float accuracyVertical = c.isNull(c.getColumnIndexOrThrow("accuracy_vertical")) ? null : c.getFloat(c.getColumnIndexOrThrow("accuracy_vertical"));
      // Columns read with primitive getters turn NULL into 0, so here a missing timelag cannot be
      // told apart from a real 0.
      long timelag = c.getLong(c.getColumnIndexOrThrow("timelag"));
      // getString gives null for a NULL column, so uuid, address, timezone, group_ids and debug
      // may be null in the record.
      String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
      int major = c.getInt(c.getColumnIndexOrThrow("major"));
      int minor = c.getInt(c.getColumnIndexOrThrow("minor"));
      String address = c.getString(c.getColumnIndexOrThrow("address"));
      Double altitude = c.isNull(c.getColumnIndexOrThrow("altitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("altitude"));
      String timezone = c.getString(c.getColumnIndexOrThrow("timezone"));
      Integer rssi = c.isNull(c.getColumnIndexOrThrow("rssi")) ? null : c.getInt(c.getColumnIndexOrThrow("rssi"));
      String groupIds = c.getString(c.getColumnIndexOrThrow("group_ids"));
      String debug = c.getString(c.getColumnIndexOrThrow("debug"));
      long wildcardBeaconId = c.getLong(c.getColumnIndexOrThrow("wildcard_beacon_id"));
      // Read as a primitive float, so a NULL distance comes back as 0.0.
      float detectedDistance = c.getFloat(c.getColumnIndexOrThrow("detected_distance"));
      return new BeaconLogRecord(id, logKind, eventKind, dateTime, beaconId, noticed, latitude, longitude, accuracyHorizontal, accuracyVertical, timelag, uuid, major, minor, address, altitude, timezone, rssi, groupIds, debug, wildcardBeaconId, detectedDistance);
   }

   /**
    * Same rule as parseBeaconLog: a NULL column gives a null boxed field.
    */
   private final ContentsLogRecord parseContentsLog(Cursor c) {
      // The _id is what deleteContentsLogs and the trimming in loadContentsLogs delete by.
      long id = c.getLong(c.getColumnIndexOrThrow("_id"));
      int logCategory = c.getInt(c.getColumnIndexOrThrow("log_category"));
      long contentsId = c.getLong(c.getColumnIndexOrThrow("contents_id"));
      long beaconId = c.getLong(c.getColumnIndexOrThrow("beacon_id"));
      long groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
      long usergroupId = c.getLong(c.getColumnIndexOrThrow("usergroup_id"));
      long detectedTime = c.getLong(c.getColumnIndexOrThrow("detected_time"));
      String timezone = c.getString(c.getColumnIndexOrThrow("timezone"));
      Double latitude = c.isNull(c.getColumnIndexOrThrow("latitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("latitude"));
      Double longitude = c.isNull(c.getColumnIndexOrThrow("longitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("longitude"));
      Double altitude = c.isNull(c.getColumnIndexOrThrow("altitude")) ? null : c.getDouble(c.getColumnIndexOrThrow("altitude"));
      Float accuracyHorizontal = c.isNull(c.getColumnIndexOrThrow("accuracy_horizontal")) ? null : c.getFloat(c.getColumnIndexOrThrow("accuracy_horizontal"));
      Float accuracyVertical = c.isNull(c.getColumnIndexOrThrow("accuracy_vertical")) ? null : c.getFloat(c.getColumnIndexOrThrow("accuracy_vertical"));
      long timelag = c.getLong(c.getColumnIndexOrThrow("timelag"));
      // Primitive read, so a NULL battery level comes back as 0.
      float batteryLevel = c.getFloat(c.getColumnIndexOrThrow("battery_level"));
      return new ContentsLogRecord(id, logCategory, contentsId, beaconId, groupId, usergroupId, detectedTime, timezone, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, timelag, batteryLevel);
   }

   /**
    * Unlike the other two parsers, every numeric column here uses a primitive getter, so NULL
    * reads as 0 or 0.0. In this table the accuracy columns are named acch and acca.
    */
   private final LocationLogRecord parseLocationLog(Cursor c) {
      long id = c.getLong(c.getColumnIndexOrThrow("_id"));
      int eventKind = c.getInt(c.getColumnIndexOrThrow("event_kind"));
      double latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
      double longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
      double altitude = c.getDouble(c.getColumnIndexOrThrow("altitude"));
      float accuracyHorizontal = c.getFloat(c.getColumnIndexOrThrow("acch"));
      float accuracyVertical = c.getFloat(c.getColumnIndexOrThrow("acca"));
      long locationDate = c.getLong(c.getColumnIndexOrThrow("location_date"));
      long localTime = c.getLong(c.getColumnIndexOrThrow("local_time"));
      String timezone = c.getString(c.getColumnIndexOrThrow("timezone"));
      String debug = c.getString(c.getColumnIndexOrThrow("debug"));
      return new LocationLogRecord(id, eventKind, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, locationDate, localTime, timezone, debug);
   }

   /**
    * Deletes one row per record by _id, all in one transaction. If any delete throws,
    * setTransactionSuccessful is skipped and endTransaction rolls back every delete from this
    * call. An empty list commits an empty transaction, and ids with no row delete nothing.
    */
   public final void deleteBeaconLogs(List<BeaconLogRecord> logs) {
      DatabaseManager manager = this.databaseManager;
      // The lock covers open, transaction and close, so no other method here can close the
      // helper's database while this call is using it.
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            for (BeaconLogRecord log : logs) {
               db.delete("BeaconLog", "_id = ?", new String[]{String.valueOf(log.getId())});
            }
            if (db != null) {
               db.setTransactionSuccessful();
            }
         } catch (Exception e) {
            // The exception is logged at debug level and not rethrown, so the caller gets no sign
            // that the deletes were rolled back.
            Log.d("SQLiteManager", "executeTransaction exception: " + e);
         } finally {
            if (db != null) {
               // endTransaction commits only when setTransactionSuccessful ran; otherwise it rolls
               // back.
               db.endTransaction();
            }
         }
         if (db != null) {
            // Closed after the transaction ends and while the lock is still held, so the next
            // caller opens the database again through the helper.
            db.close();
         }
      }
   }

   /**
    * Same steps as deleteBeaconLogs, applied to the ContentsLog table.
    */
   public final void deleteContentsLogs(List<ContentsLogRecord> logs) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            for (ContentsLogRecord log : logs) {
               db.delete("ContentsLog", "_id = ?", new String[]{String.valueOf(log.getId())});
            }
            if (db != null) {
               db.setTransactionSuccessful();
            }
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
    * Same steps as deleteBeaconLogs, applied to the LocationLog table.
    */
   public final void deleteLocationLogs(List<LocationLogRecord> logs) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            for (LocationLogRecord log : logs) {
               db.delete("LocationLog", "_id = ?", new String[]{String.valueOf(log.getId())});
            }
            if (db != null) {
               db.setTransactionSuccessful();
            }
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
    * Example: timestamp 1000, limit 2, and rows with date_time 900, 950, 1000 and 1100. The query
    * leaves out 1100 and orders the rest as 1000, 950, 900. The first two are returned and 900 is
    * deleted. A limit of 0 or less returns nothing and deletes every matching row. Rows newer than
    * timestamp are never touched. The database is opened writable because of those deletes.
    */
   public final List<BeaconLogRecord> loadBeaconLogs(long timestamp, long limit) {
      List<BeaconLogRecord> list = new ArrayList<>();
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            // Reads and trimming share one transaction, so the deletes are kept only if the whole
            // scan finishes.
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            Cursor cursor = db.rawQuery("SELECT * FROM BeaconLog WHERE date_time <= ? ORDER BY date_time DESC", new String[]{String.valueOf(timestamp)});
            int index = 0;
            // newest rows up to the limit are returned, older ones are deleted
            while (cursor.moveToNext()) {
               BeaconLogRecord record = this.parseBeaconLog(cursor);
               if (index < limit) {
                  list.add(record);
               } else {
                  db.delete("BeaconLog", "_id = ?", new String[]{String.valueOf(record.getId())});
               }
               ++index;
            }
            cursor.close();
            db.setTransactionSuccessful();
         } catch (Exception e) {
            // If parsing or a delete throws partway, the deletes are rolled back, but records
            // already added stay in the returned list.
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
      // The list is ordered newest first, following the DESC ordering of the query.
      return list;
   }

   /**
    * Same trimming as loadBeaconLogs, keyed on detected_time. timestamp is compared with that
    * column as it is, so it must use the same unit the column holds.
    */
   public final List<ContentsLogRecord> loadContentsLogs(long timestamp, long limit) {
      List<ContentsLogRecord> list = new ArrayList<>();
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            // The bound argument is a string, and SQLite compares it with detected_time using the
            // column's type affinity.
            Cursor cursor = db.rawQuery("SELECT * FROM ContentsLog WHERE detected_time <= ? ORDER BY detected_time DESC", new String[]{String.valueOf(timestamp)});
            int index = 0;
            // newest rows up to the limit are returned, older ones are deleted
            while (cursor.moveToNext()) {
               ContentsLogRecord record = this.parseContentsLog(cursor);
               if (index < limit) {
                  list.add(record);
               } else {
                  db.delete("ContentsLog", "_id = ?", new String[]{String.valueOf(record.getId())});
               }
               ++index;
            }
            cursor.close();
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
      return list;
   }

   /**
    * Same trimming as loadBeaconLogs, keyed on location_date and parsed with parseLocationLog.
    */
   public final List<LocationLogRecord> loadLocationLogs(long timestamp, long limit) {
      List<LocationLogRecord> list = new ArrayList<>();
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            Cursor cursor = db.rawQuery("SELECT * FROM LocationLog WHERE location_date <= ? ORDER BY location_date DESC", new String[]{String.valueOf(timestamp)});
            int index = 0;
            // newest rows up to the limit are returned, older ones are deleted
            while (cursor.moveToNext()) {
               LocationLogRecord record = this.parseLocationLog(cursor);
               if (index < limit) {
                  list.add(record);
               } else {
                  db.delete("LocationLog", "_id = ?", new String[]{String.valueOf(record.getId())});
               }
               ++index;
            }
            cursor.close();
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
      return list;
   }

   /**
    * Returns at most one record for any positive limit: the pending user agent, if there is one.
    * Clearing the field means a second call returns an empty list until setUserAgent stores a
    * non-empty value again.
    */
   public final List<UserAgentRecord> popUserAgentLogs(long limit) {
      List<UserAgentRecord> list = new ArrayList<>();
      // With a limit of zero or less the pending value is left in place, so a later call can still
      // return it.
      if (limit <= 0L) {
         return list;
      } else {
         if (!"".equals(this.userAgent)) {
            list.add(new UserAgentRecord(this.userAgent));
            this.userAgent = "";
         }

         return list;
      }
   }

   /**
    * The target type's value fills the log-kind slot and the event's value fills the event-kind
    * slot, matching the log_kind and event_kind columns that parseBeaconLog reads. uuid, timezone
    * and debug are passed as null and major and minor as 0, and the mask then decides which of
    * these take the record's defaults.
    */
   public final void insertBeaconLog(BeaconTargetType targetBeaconFlg, BeaconEvent beaconEvent, long dateTime, long beaconId, String address, int noticed, Double latitude, Double longitude, Double altitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, Integer rssi, String groupIds, long wildcardBeaconId, float detectedDistance) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            // the trailing mask selects which fields take their default values
            ContentValues values = BeaconLogMapper.INSTANCE.toContentValues(new BeaconLogRecord(0L, targetBeaconFlg.getValue(), beaconEvent.getValue(), dateTime, beaconId, noticed, latitude, longitude, accuracyHorizontal, accuracyVertical, timelag, null, 0, 0, address, altitude, null, rssi, groupIds, null, wildcardBeaconId, detectedDistance, 604161, null));
            // insertOrThrow throws when the insert fails, so the catch skips
            // setTransactionSuccessful and the row is rolled back.
            db.insertOrThrow("BeaconLog", null, values);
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
    * Works in two phases, each taking the lock separately. It first counts ContentsLog rows with
    * the same contents, beacon, group, user group and category and a detected_time within the last
    * minute, using a readable database. Only when that count is 0 does it insert a new row with a
    * writable database. The window is measured from the current clock, not from the detectedTime
    * argument.
    */
   public final void insertContentsLogIfNew(ContentSource logCategory, long contentsId, long beaconId, long groupId, long usergroupId, long detectedTime, Double latitude, Double longitude, Double altitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, float batteryLevel) {
      Calendar cal = Calendar.getInstance();
      // This moves the clock back one minute. Dividing by 1000
      // gives epoch seconds, which is the unit detected_time is compared in. For example,
      // 1,700,000,060,000 ms now gives 1,700,000,000.
      cal.add(Calendar.MINUTE, -1);
      long afterDateTime = cal.getTimeInMillis() / 1000;
      // If the query throws, count stays 0, so a failed check falls through to the insert.
      int count = 0;
      DatabaseManager readManager = this.databaseManager;
      // skip the insert when the same entry was logged within the last minute
      synchronized (DatabaseManager.getLock(readManager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(readManager).getReadableDatabase();
            // All six conditions are bound as strings, and the category is compared by its enum
            // value. Example: a matching row whose detected_time is 30 seconds before now gives a
            // count of 1.
            Cursor cursor = db.query("ContentsLog", null, "contents_id = ? AND beacon_id = ? AND group_id = ? AND usergroup_id = ? AND log_category = ? AND detected_time >= ?", new String[]{String.valueOf(contentsId), String.valueOf(beaconId), String.valueOf(groupId), String.valueOf(usergroupId), String.valueOf(logCategory.getValue()), String.valueOf(afterDateTime)}, null, null, null);
            count = cursor.getCount();
            cursor.close();
         } catch (Exception e) {
            // The message says execute rather than executeTransaction, because this read does not
            // open a transaction.
            Log.d("SQLiteManager", "execute exception: " + e);
         }
         if (db != null) {
            db.close();
         }
      }

      // A duplicate within the window returns quietly, and no row is written.
      if (count > 0) {
         return;
      }

      DatabaseManager writeManager = this.databaseManager;
      synchronized (DatabaseManager.getLock(writeManager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(writeManager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            // timezone is passed as null, and the mask 129 decides which fields take the record's
            // defaults.
            ContentsLogRecord record = new ContentsLogRecord(0L, logCategory.getValue(), contentsId, beaconId, groupId, usergroupId, detectedTime, null, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, timelag, batteryLevel, 129, null);
            ContentValues values = ContentsLogMapper.INSTANCE.toContentValues(record);
            db.insertOrThrow("ContentsLog", null, values);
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
    * Identifies the beacon by uuid, major and minor instead of an id: beaconId, noticed and
    * wildcardBeaconId are passed as 0, and groupIds and debug as null.
    */
   public final void insertBeaconLogWithUuid(BeaconTargetType targetBeaconFlg, BeaconEvent beaconEvent, long dateTime, String uuid, int major, int minor, String address, Double latitude, Double longitude, Double altitude, Float accuracyHorizontal, Float accuracyVertical, long timelag, Integer rssi, float detectedDistance) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            ContentValues values = BeaconLogMapper.INSTANCE.toContentValues(new BeaconLogRecord(0L, targetBeaconFlg.getValue(), beaconEvent.getValue(), dateTime, 0L, 0, latitude, longitude, accuracyHorizontal, accuracyVertical, timelag, uuid, major, minor, address, altitude, null, rssi, null, null, 0L, detectedDistance, 1900593, null));
            db.insertOrThrow("BeaconLog", null, values);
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
    * Coordinates arrive as primitives and are boxed into the record, so this path never passes a
    * null location. address and rssi are passed as null and detectedDistance as 0.
    */
   public final void insertBeaconLogWithGroupIds(BeaconTargetType targetBeaconFlag, BeaconEvent beaconEvent, long dateTime, long beaconId, int noticed, double latitude, double longitude, double altitude, float accuracyHorizontal, float accuracyVertical, long timelag, String groupIds) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            BeaconLogRecord record = new BeaconLogRecord(0L, targetBeaconFlag.getValue(), beaconEvent.getValue(), dateTime, beaconId, noticed, latitude, longitude, accuracyHorizontal, accuracyVertical, timelag, null, 0, 0, null, altitude, null, null, groupIds, null, 0L, 0.0F, 3897345, null);
            ContentValues values = BeaconLogMapper.INSTANCE.toContentValues(record);
            db.insertOrThrow("BeaconLog", null, values);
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
    * Every row written here gets event kind 0, and timezone is passed as null for the mask to
    * handle.
    */
   public final void insertLocationLog(double latitude, double longitude, double altitude, float accuracyHorizontal, float accuracyVertical, long locationDate, long localTime, String debug) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            LocationLogRecord record = new LocationLogRecord(0L, 0, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, locationDate, localTime, null, debug, 513, null);
            ContentValues values = LocationLogMapper.INSTANCE.toContentValues(record);
            db.insertOrThrow("LocationLog", null, values);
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
    * The error text goes into the debug field of the record. Location, accuracy and rssi are
    * passed as null and timelag and distance as 0, so the row mainly carries the kind, the event,
    * the time and the message.
    */
   public final void insertBeaconLogWithError(BeaconTargetType targetBeaconFlg, BeaconEvent beaconEvent, long dateTime, String errorMessage) {
      DatabaseManager manager = this.databaseManager;
      synchronized (DatabaseManager.getLock(manager)) {
         SQLiteDatabase db = null;
         try {
            db = DatabaseManager.getDbHelper(manager).getWritableDatabase();
            if (db != null) {
               db.beginTransaction();
            }
            BeaconLogRecord record = new BeaconLogRecord(0L, targetBeaconFlg.getValue(), beaconEvent.getValue(), dateTime, 0L, 0, null, null, null, null, 0L, null, 0, 0, null, null, null, null, null, errorMessage, 0L, 0.0F, 3670001, null);
            ContentValues values = BeaconLogMapper.INSTANCE.toContentValues(record);
            db.insertOrThrow("BeaconLog", null, values);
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
    * Overwrites any value not yet popped, so popUserAgentLogs returns only the latest one; passing
    * an empty string clears what is pending.
    */
   public final void setUserAgent(String useragent) {
      this.userAgent = useragent;
   }

   /**
    * Holds the lazy creation of the single manager; SQLiteManager.getInstance delegates here.
    */
   public static final class Companion {
      private Companion() {
      }

      /**
       * Double-checked creation: the first read takes no lock, and the second read runs inside
       * synchronized on this Companion object. Two threads that race here therefore still end up
       * with one manager.
       */
      public final SQLiteManager getInstance() {
         SQLiteManager manager = SQLiteManager.instance;
         if (manager == null) {
            synchronized (this) {
               manager = SQLiteManager.instance;
               if (manager == null) {
                  manager = new SQLiteManager();
                  // Published through the volatile field, so threads that read it without the lock
                  // see the finished object.
                  SQLiteManager.setInstance(manager);
               }
            }
         }
         return manager;
      }
   }
}
