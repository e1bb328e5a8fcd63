/*
 * Stores a set of holiday date strings in the SQLite table Holiday and answers whether a given
 * string is one of them. A single lazily created instance, obtained through Companion, uses
 * DatabaseManager's lock and helper for every access. replaceHolidays rewrites the whole table in
 * one transaction, and isHoliday looks up one string.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import database.DatabaseManager;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mapper.HolidayMapper;

import model.Holiday;

public final class HolidayDao {
    private final DatabaseManager databaseManager;
    public static final Companion Companion = new Companion(null);
    /**
     * Singleton slot, filled by Companion.getInstance on its first call.
     */
    private static HolidayDao instance;

    private HolidayDao() {
        this.databaseManager = DatabaseManager.companion.getInstance();
    }

    public HolidayDao(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final HolidayDao getInstance() {
        return Companion.getInstance();
    }

    public static final HolidayDao getCachedInstance() {
        return instance;
    }

    public static final void setCachedInstance(HolidayDao holidayDao) {
        instance = holidayDao;
    }

    /**
     * Returns true when at least one stored row equals the given string exactly. The caller must
     * therefore pass dates in the same format they were stored in. It returns false when nothing
     * matches or the query fails.
     */
    public final boolean isHoliday(String date) {
        DatabaseManager databaseManager = this.databaseManager;
        boolean found;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            found = false;
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * FROM Holiday WHERE date = ?", new String[]{date});
                if (cursor.getCount() > 0) {
                    found = true;
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return found;
    }

    /**
     * Clears the table and inserts one row per list entry, all in one transaction. If the delete
     * or any insert throws, the whole transaction rolls back and the previous holidays stay. A
     * null or empty list commits an empty table.
     */
    public final void replaceHolidays(List<String> holidays) {
        DatabaseManager databaseManager = this.databaseManager;
        synchronized (DatabaseManager.getLock(databaseManager)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(databaseManager).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                database.execSQL("DELETE FROM Holiday");
                if (holidays != null) {
                    for (String holiday : holidays) {
                        database.insertOrThrow("Holiday", null, HolidayMapper.Companion.toContentValues(new Holiday(holiday)));
                    }
                }
                // Reached only when every insert succeeded, so endTransaction commits the delete
                // and the inserts together.
                database.setTransactionSuccessful();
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Double-checked creation: the second check inside synchronized(this) ensures that only
         * one HolidayDao is ever stored, even when several threads call this at once.
         */
        public final HolidayDao getInstance() {
            HolidayDao dao = HolidayDao.getCachedInstance();
            if (dao == null) {
                synchronized (this) {
                    dao = HolidayDao.getCachedInstance();
                    if (dao == null) {
                        dao = new HolidayDao(null);
                        HolidayDao.setCachedInstance(dao);
                    }
                }
            }
            return dao;
        }
    }
}
