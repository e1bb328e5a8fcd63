/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its schema at version 8. A
 * new database gets the full current schema from onCreate. An existing one at a lower version goes
 * through onUpgrade, which runs every migration step above the stored version in ascending order.
 * Most steps add columns with defaults, while the v3 to v4 step rebuilds UserGroup with a
 * composite key. One helper is kept in a volatile static field and created lazily by
 * Companion.getInstance with double-checked locking, so callers in the process share it.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.http.DebugLog;

public final class BeaconDbHelper extends SQLiteOpenHelper {
    /**
     * Volatile so that a thread passing the unlocked null check in Companion.getInstance sees a
     * fully constructed helper that another thread published.
     */
    private static volatile BeaconDbHelper instance;
    public static final Companion companion = new Companion(null);

    public BeaconDbHelper(Context context) {
        // Version 8 must equal the target of the last migration step. Raising it needs a new step
        // called from onUpgrade and the same schema change in onCreate, because new installs never
        // run migrations.
        super(context, "baeconbank_sdk.db", null, 8);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Static accessors that Companion uses to read and publish the shared instance; setInstance
     * takes no lock, so calling it directly replaces the helper that later callers receive.
     */
    public static final BeaconDbHelper getInstance() {
        return instance;
    }

    public static final void setInstance(BeaconDbHelper instance) {
        BeaconDbHelper.instance = instance;
    }

    @Override
    public void close() {
        super.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "onCreate");
        // Runs only for a database with no version yet and builds the version-8 schema in one
        // pass; every column a migration adds also appears here, so both paths end with the same
        // columns. These columns carry no DEFAULT, so a value left out of an insert reads as NULL,
        // whereas columns added by the ALTER TABLE steps fill it with '' or 0.
        db.execSQL("CREATE TABLE BbSettings (_id INTEGER PRIMARY KEY,apiKey TEXT,agreementTimeStamp INTEGER,userId INTEGER,extra1 TEXT,extra2 TEXT,realmDataMigrated INTEGER)");
        db.execSQL("CREATE TABLE UserStatus (_id INTEGER PRIMARY KEY,last_lon REAL,last_lat REAL,last_alt REAL,last_accuracy REAL,location_time INTEGER,range_id INTEGER,beacon_update_lon REAL,beacon_update_lat REAL,last_location_request_time INTEGER,last_scan_start_time INTEGER,last_check_exit_time INTEGER,last_check_user_status_time INTEGER,last_beacon_list_update_time INTEGER,user_status INTEGER,apikey_authorized INTEGER,last_verticalAccuracy REAL,last_send_logs_time INTEGER,location_distance_threshold REAL,mask_beacon_id INTEGER,mask_rssi INTEGER,location_digits INTEGER,attribute_params TEXT,updating_beaconlist INTEGER,last_sdk_version TEXT,last_geofence_start_time INTEGER,sendlog_error_count INTEGER,appset_id TEXT,changed_extra INTEGER,downloadgroups_expires INTEGER,content_send_limit_expires INTEGER)");
        db.execSQL("CREATE TABLE SdkConfig (_id INTEGER PRIMARY KEY,is_security_mode INTEGER,is_detect_shared_beacon INTEGER,is_terms_agreed INTEGER,is_agreement_not_required INTEGER,disable_behavior_log INTEGER,scan_duration INTEGER,scan_interval INTEGER,geofence_duration INTEGER,geofence_interval INTEGER,locationlog_interval INTEGER,correct_imm REAL,correct_near REAL,scan_by_distance_interval INTEGER,get_status_interval INTEGER,disable_realtime_sendlogs INTEGER,max_number_of_logs INTEGER,disable_location_on_exitlog INTEGER,ble_scan_mode INTEGER,location_priority INTEGER,location_interval_millis INTEGER,location_fastest_interval_millis INTEGER,send_logs_interval INTEGER,update_beacons_interval INTEGER,disable_unlisted_beacon_inquiries INTEGER,conditional_content_request_interval INTEGER,conditional_content_location_valid_period INTEGER,enable_debug_mode INTEGER,beacon_list_json TEXT,location_min_update_distance_meters REAL,record_useragent_flg INTEGER)");
        db.execSQL("CREATE TABLE TargetBeaconInfo (_id INTEGER PRIMARY KEY,wildcard_id INTEGER,name TEXT,uuid TEXT,major INTEGER,minor INTEGER,latitude REAL,longitude REAL,altitude REAL,address TEXT,proximity TEXT,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,content_popup_ng INTEGER,group_ids TEXT,attributes_json TEXT,wildcard_detected INTEGER,downloadgroup_beacon INTEGER)");
        db.execSQL("CREATE TABLE GeofenceInfo (_id INTEGER PRIMARY KEY,name TEXT,latitude REAL,longitude REAL,altitude REAL,address REAL,proximity INTEGER,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,group_ids TEXT)");
        db.execSQL("CREATE TABLE BeaconGroup (_id INTEGER PRIMARY KEY,name TEXT,type TEXT,extra_info TEXT,content_id_list TEXT,usergroup_id_list TEXT,conditional_content_id_list TEXT)");
        // The key is the pair (_id, group_id), so one _id can appear once per group, and inserting
        // the same pair twice fails; migrateV3ToV4 rebuilds older tables to this same definition.
        db.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))");
        db.execSQL("CREATE TABLE Contents (_id INTEGER PRIMARY KEY,content_url TEXT,content_rich_url TEXT,content_image_url TEXT,content_title TEXT,content_message TEXT,content_thumbnail_rect TEXT,content_popup_interval INTEGER,content_popup_event INTEGER,battery_threshold REAL,content_pub_from TEXT,content_pub_to TEXT,conditional_content_expires INTEGER)");
        db.execSQL("CREATE TABLE ContentSendSetting (_id INTEGER PRIMARY KEY,contents_id INTEGER,popup_day TEXT,popup_start_time TEXT,popup_end_time TEXT,is_nopop_natlholiday INTEGER,nopop_date TEXT)");
        db.execSQL("CREATE TABLE CachedBeacon (_id INTEGER PRIMARY KEY,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,last_detected INTEGER,rssi INTEGER,latitude REAL,longitude REAL,altitude REAL,accuracy REAL,vertical_accuracy REAL,timelag INTEGER,detected_distance REAL,beacon_id INTEGER)");
        // Holiday has only a date column and no key, so the schema itself allows duplicate dates.
        db.execSQL("CREATE TABLE Holiday (date TEXT)");
        db.execSQL("CREATE TABLE BeaconLog (_id INTEGER PRIMARY KEY,log_kind INTEGER,event_kind INTEGER,date_time INTEGER,beacon_id INTEGER,noticed INTEGER,latitude REAL,longitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,altitude REAL,timezone TEXT,rssi INTEGER,group_ids TEXT,debug TEXT,wildcard_beacon_id INTEGER,detected_distance REAL)");
        db.execSQL("CREATE TABLE ContentsLog (_id INTEGER PRIMARY KEY,log_category INTEGER,contents_id INTEGER,beacon_id INTEGER,group_id INTEGER,usergroup_id INTEGER,detected_time INTEGER,timezone TEXT,latitude REAL,longitude REAL,altitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER,battery_level REAL)");
        db.execSQL("CREATE TABLE LocationLog (_id INTEGER PRIMARY KEY,event_kind INTEGER,latitude REAL,longitude REAL,altitude REAL,acch REAL,acca REAL,location_date INTEGER,local_time INTEGER,timezone TEXT,debug TEXT)");
        // migrateV4ToV5 also creates this table, but SQLiteOpenHelper calls onUpgrade only for a
        // database that already has a version, so the two CREATE statements never run on the same
        // file.
        db.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Plain ifs rather than else-if let each step fall through to the next. For example, with
        // oldVersion 5 the steps v5->v6, v6->v7 and v7->v8 run in that order, each relying on the
        // tables left by the ones before it. newVersion is only logged, and SQLiteOpenHelper runs
        // this inside a transaction, so a step that throws leaves the stored version unchanged.
        if (oldVersion < 2) {
            migrateV1ToV2(db);
        }
        if (oldVersion < 3) {
            migrateV2ToV3(db);
        }
        if (oldVersion < 4) {
            migrateV3ToV4(db);
        }
        if (oldVersion < 5) {
            migrateV4ToV5(db);
        }
        if (oldVersion < 6) {
            migrateV5ToV6(db);
        }
        if (oldVersion < 7) {
            migrateV6ToV7(db);
        }
        if (oldVersion < 8) {
            migrateV7ToV8(db);
        }
    }

    public final void migrateV1ToV2(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v1 -> v2");
        // ADD appends the column with a DEFAULT, so rows already in the table read '' for it
        // afterwards.
        db.execSQL("ALTER TABLE BeaconGroup ADD conditional_content_id_list TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE UserGroup ADD conditional_content_id_list TEXT DEFAULT ''");
    }

    public final void migrateV2ToV3(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v2 -> v3");
        db.execSQL("ALTER TABLE Contents ADD conditional_content_expires INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE SdkConfig ADD conditional_content_request_interval INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE SdkConfig ADD conditional_content_location_valid_period INTEGER DEFAULT 0");
    }

    public final void migrateV3ToV4(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v3 -> v4");
        // These rows are read only for logging: the first pass logs the count and each row's _id,
        // group_id, name, extra_info and content_id_list as they are before the rebuild.
        Cursor cursor = db.rawQuery("SELECT * FROM UserGroup", new String[0]);
        StringBuilder countBuilder = new StringBuilder();
        countBuilder.append("\u5143\u30ec\u30b3\u30fc\u30c9\u6570: ");
        countBuilder.append(cursor.getCount());
        DebugLog.logger.debug("BbDbHelper", countBuilder.toString());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("extra_info"));
            String contentIdList = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"));
            StringBuilder rowBuilder = new StringBuilder();
            rowBuilder.append(id);
            rowBuilder.append(" ");
            rowBuilder.append(groupId);
            rowBuilder.append(" ");
            rowBuilder.append(name);
            rowBuilder.append(" ");
            rowBuilder.append(extraInfo);
            rowBuilder.append(" [");
            rowBuilder.append(contentIdList);
            rowBuilder.append(']');
            DebugLog.logger.debug("BbDbHelper", rowBuilder.toString());
        }
        cursor.close();
        // Rebuild UserGroup through a temporary table to get the composite primary key
        db.execSQL("CREATE TABLE UserGroup_temp (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT)");
        // Naming the columns sets their order to match UserGroup_temp, whatever order the old
        // table had them in.
        db.execSQL("INSERT INTO UserGroup_temp SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup");
        // The old table is dropped only after its rows are copied out. The copy back runs under
        // the new key, so two old rows sharing one (_id, group_id) make that INSERT fail and the
        // migration throw.
        db.execSQL("DROP TABLE IF EXISTS UserGroup");
        db.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))");
        db.execSQL("INSERT INTO UserGroup SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup_temp");
        db.execSQL("DROP TABLE IF EXISTS UserGroup_temp");
        // The second pass repeats the same logging on the rebuilt table, so the counts before and
        // after the rebuild can be compared in the debug log.
        Cursor migratedCursor = db.rawQuery("SELECT * FROM UserGroup", new String[0]);
        StringBuilder migratedCountBuilder = new StringBuilder();
        migratedCountBuilder.append("\u65b0\u30ec\u30b3\u30fc\u30c9\u6570: ");
        migratedCountBuilder.append(migratedCursor.getCount());
        DebugLog.logger.debug("BbDbHelper", migratedCountBuilder.toString());
        while (migratedCursor.moveToNext()) {
            long id = migratedCursor.getLong(migratedCursor.getColumnIndexOrThrow("_id"));
            long groupId = migratedCursor.getLong(migratedCursor.getColumnIndexOrThrow("group_id"));
            String name = migratedCursor.getString(migratedCursor.getColumnIndexOrThrow("name"));
            String extraInfo = migratedCursor.getString(migratedCursor.getColumnIndexOrThrow("extra_info"));
            String contentIdList = migratedCursor.getString(migratedCursor.getColumnIndexOrThrow("content_id_list"));
            StringBuilder migratedRowBuilder = new StringBuilder();
            migratedRowBuilder.append(id);
            migratedRowBuilder.append(" ");
            migratedRowBuilder.append(groupId);
            migratedRowBuilder.append(" ");
            migratedRowBuilder.append(name);
            migratedRowBuilder.append(" ");
            migratedRowBuilder.append(extraInfo);
            migratedRowBuilder.append(" [");
            migratedRowBuilder.append(contentIdList);
            migratedRowBuilder.append(']');
            DebugLog.logger.debug("BbDbHelper", migratedRowBuilder.toString());
        }
        migratedCursor.close();
    }

    public final void migrateV4ToV5(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v4 -> v5");
        db.execSQL("ALTER TABLE UserStatus ADD downloadgroups_expires INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE TargetBeaconInfo ADD downloadgroup_beacon INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE UserStatus ADD content_send_limit_expires INTEGER DEFAULT 0");
        // Plain CREATE TABLE without IF NOT EXISTS, so this step expects the table to be absent at
        // version 4.
        db.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)");
    }

    public final void migrateV5ToV6(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v5 -> v6");
        db.execSQL("ALTER TABLE SdkConfig ADD enable_debug_mode INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE SdkConfig ADD beacon_list_json TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE SdkConfig ADD location_min_update_distance_meters REAL DEFAULT 0.0");
    }

    public final void migrateV6ToV7(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v6 -> v7");
        db.execSQL("ALTER TABLE Contents ADD battery_threshold REAL DEFAULT 0.0");
        db.execSQL("ALTER TABLE ContentsLog ADD battery_level REAL DEFAULT 0.0");
    }

    public final void migrateV7ToV8(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        DebugLog.logger.debug("BbDbHelper", "DB Migration v7 -> v8");
        // The last step, and its target matches the version passed to the constructor, so any new
        // step goes after it together with a higher version number.
        db.execSQL("ALTER TABLE SdkConfig ADD record_useragent_flg INTEGER DEFAULT 0");
    }

    /**
     * Holds the static factory for the shared helper; the public constructor taking a
     * DefaultConstructorMarker only delegates to the private one and builds the static companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked locking on the Companion object: the unlocked read serves the common
         * case, and the second read under the lock stops two threads from both constructing
         * helpers. Only the first caller's context is used, and later contexts are ignored once an
         * instance exists. Constructing the helper does not open the file; SQLiteOpenHelper opens
         * it, running onCreate or onUpgrade, on the first getReadableDatabase or
         * getWritableDatabase call.
         */
        public final BeaconDbHelper getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            BeaconDbHelper beaconDbHelper = BeaconDbHelper.getInstance();
            if (beaconDbHelper == null) {
                synchronized (this) {
                    beaconDbHelper = BeaconDbHelper.getInstance();
                    if (beaconDbHelper == null) {
                        beaconDbHelper = new BeaconDbHelper(context);
                        BeaconDbHelper.setInstance(beaconDbHelper);
                    }
                }
            }
            return beaconDbHelper;
        }
    }
}
