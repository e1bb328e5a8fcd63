/*
 * Puts a Holiday's date text, unchanged, into the single date column of a Holiday row; no _id is
 * written.
 */
package mapper;

import android.content.ContentValues;

import model.Holiday;

/**
 * The Holiday column.
 */
public final class HolidayMapper {
    public static final HolidayMapper Companion = new HolidayMapper();

    private HolidayMapper() {
    }

    public final ContentValues toContentValues(Holiday row) {
        ContentValues values = new ContentValues();
        values.put("date", row.getDate());
        return values;
    }
}
