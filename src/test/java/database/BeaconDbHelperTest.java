/*
 * Checks BeaconDbHelper's schema both on a new database and after an upgrade from version 1. The
 * first test opens a fresh helper and compares the full table set. The second writes a version-1
 * file where the helper looks for its database, so opening it runs every upgrade step up to
 * version 8. It then checks that an old row survived and that the new columns, keys and tables
 * exist. Each test assigns helper, which the @After method closes.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconDbHelperTest {
    private BeaconDbHelper helper;

    @After
    public void closeHelper() {
        helper.close();
    }

    /**
     * Collects the first column of each row into a TreeSet, so comparisons ignore order and
     * duplicates.
     */
    private static TreeSet<String> strings(SQLiteDatabase db, String sql) {
        TreeSet<String> names = new TreeSet<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void createsEveryTableOfTheSchema() {
        helper = new BeaconDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // A new database is created directly at version 8, the same version the upgrade test ends
        // at.
        assertEquals(8, db.getVersion());
        // android_metadata and sqlite_sequence are platform and SQLite bookkeeping tables, left
        // out so only the schema's own tables are compared.
        assertEquals(new TreeSet<>(Arrays.asList("BbSettings", "UserStatus", "SdkConfig", "TargetBeaconInfo", "GeofenceInfo", "BeaconGroup", "UserGroup", "Contents", "ContentSendSetting", "CachedBeacon", "Holiday", "BeaconLog", "ContentsLog", "LocationLog", "ExceededLimitContent")),
                strings(db, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
    }

    @Test
    public void upgradesAVersion1DatabaseThroughEveryStep() {
        Context context = RuntimeEnvironment.getApplication();
        // The helper's own database file; writing it before the helper opens it makes the helper
        // upgrade this file instead of creating a new one.
        File file = context.getDatabasePath("baeconbank_sdk.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE BeaconGroup (_id INTEGER PRIMARY KEY,name TEXT)");
        old.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT)");
        // A row whose values the upgrade must carry over.
        old.execSQL("INSERT INTO UserGroup VALUES (5, 'members', '', 2, '7,8')");
        for (String table : new String[]{"Contents", "SdkConfig", "UserStatus", "TargetBeaconInfo", "ContentsLog"}) {
            old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY)");
        }
        // Version 1 sets where the upgrade starts, so opening the database runs steps 1 through 8.
        old.setVersion(1);
        old.close();

        helper = new BeaconDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(8, db.getVersion());
        try (Cursor cursor = db.rawQuery("SELECT name, content_id_list, conditional_content_id_list FROM UserGroup WHERE _id = 5 AND group_id = 2", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("members", cursor.getString(0));
            assertEquals("7,8", cursor.getString(1));
            // The column added by the upgrade reads as an empty string for the old row.
            assertEquals("", cursor.getString(2));
        }
        // UserGroup had no primary key; after the upgrade, _id and group_id form it together.
        assertEquals(new TreeSet<>(Arrays.asList("_id", "group_id")), strings(db, "SELECT name FROM pragma_table_info('UserGroup') WHERE pk > 0"));
        assertTrue(strings(db, "SELECT name FROM pragma_table_info('SdkConfig')").containsAll(Arrays.asList("conditional_content_request_interval", "enable_debug_mode", "record_useragent_flg")));
        assertTrue(strings(db, "SELECT name FROM pragma_table_info('UserStatus')").containsAll(Arrays.asList("downloadgroups_expires", "content_send_limit_expires")));
        assertEquals(new TreeSet<>(Arrays.asList("ExceededLimitContent")), strings(db, "SELECT name FROM sqlite_master WHERE name = 'ExceededLimitContent'"));
    }
}
