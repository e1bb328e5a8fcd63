/*
 * Builds the ContentValues for one Contents row from a ContentInfo by copying each getter under
 * its column name. The mapper keeps no state, so its single INSTANCE serves every caller.
 */
package mapper;

import android.content.ContentValues;

import entity.ContentInfo;

/**
 * The Contents columns, _id being the content id; the send settings have their own table.
 */
public final class ContentInfoMapper {
    public static final ContentInfoMapper INSTANCE = new ContentInfoMapper();

    private ContentInfoMapper() {
    }

    public final ContentValues toContentValues(ContentInfo row) {
        ContentValues values = new ContentValues();
        // The id is always written, even when it is zero. This differs from the mappers that skip
        // id 0, so the entity's content id always becomes the row key.
        values.put("_id", row.getId());
        values.put("content_url", row.getUrl());
        values.put("content_rich_url", row.getRichUrl());
        values.put("content_image_url", row.getImgUrl());
        values.put("content_title", row.getTitle());
        values.put("content_message", row.getMsg());
        values.put("content_thumbnail_rect", row.getThumbnailRect());
        values.put("content_popup_interval", row.getPopupInterval());
        values.put("content_popup_event", row.getPopupEvent());
        values.put("battery_threshold", row.getBatteryThreshold());
        values.put("content_pub_from", row.getPubFrom());
        values.put("content_pub_to", row.getPubTo());
        values.put("conditional_content_expires", row.getConditionalExpires());
        return values;
    }
}
