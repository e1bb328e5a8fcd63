/*
 * Wraps one exceeded-limit content id in the ContentValues of an ExceededLimitContent row. That id
 * is the only column written; no _id is put.
 */
package mapper;

import android.content.ContentValues;

import entity.ExceededLimitContent;

/**
 * The ExceededLimitContent column.
 */
public final class ExceededLimitContentMapper {
    public static final ExceededLimitContentMapper INSTANCE = new ExceededLimitContentMapper();

    private ExceededLimitContentMapper() {
    }

    public final ContentValues toContentValues(ExceededLimitContent row) {
        ContentValues values = new ContentValues();
        // The column name is camel case, unlike the snake-case columns of most other tables here.
        values.put("exceededLimitContentId", row.getExceededLimitContentId());
        return values;
    }
}
