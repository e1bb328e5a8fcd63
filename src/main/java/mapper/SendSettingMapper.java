/*
 * Maps one SendSetting to the ContentValues of a ContentSendSetting row. The row is keyed by the
 * setting id and tied to its content through contents_id.
 */
package mapper;

import android.content.ContentValues;

import entity.SendSetting;

/**
 * The ContentSendSetting columns, _id being the setting id.
 */
public final class SendSettingMapper {
    public static final SendSettingMapper INSTANCE = new SendSettingMapper();

    private SendSettingMapper() {
    }

    public final ContentValues toContentValues(SendSetting row) {
        ContentValues values = new ContentValues();
        values.put("_id", row.getContentSendSettingId());
        values.put("contents_id", row.getContentsId());
        values.put("popup_day", row.getPopupDay());
        values.put("popup_start_time", row.getPopupStartTime());
        values.put("popup_end_time", row.getPopupEndTime());
        // is_nopop_natlholiday is filled from getNopopHoliday, and nopop_date holds the entity's
        // no-popup date unchanged.
        values.put("is_nopop_natlholiday", row.getNopopHoliday());
        values.put("nopop_date", row.getNopopDate());
        return values;
    }
}
