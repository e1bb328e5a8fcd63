/*
 * Holds one notified content item read from a JSON object, and compares, hashes and prints it by
 * all thirteen instance fields. The nested Factory's parse reads each field by its JSON key
 * through JsonFields and passes them straight to the constructor. Any failure becomes a null
 * result after the stack trace is printed, including a null string that the constructor's checks
 * reject. ResponseData's parser calls it for each element of its contents array and drops the
 * nulls, so one bad item is skipped rather than failing the whole page.
 */
package app.push;

import app.http.JsonFields;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class NotifiedContentInfo {
    /**
     * Shared parser instance, built with a null marker argument; callers reach parsing through
     * this field.
     */
    public static final Factory factory = new Factory(null);
    private final long contentId;
    private final String title;
    private final String contentMsg;
    private final String contentUrl;
    private final String contentRichUrl;
    private final String contentImageUrl;
    private final String contentThumbnailRect;
    private final int contentSendCategory;
    private final String contentSendDatetime;
    private final int contentPopupInterval;
    private final long userDeviceId;
    private final String extra1;
    private final String extra2;

    /**
     * Every string field must be non-null, while the numeric fields accept any value, including
     * the zero defaults used by parse.
     */
    public NotifiedContentInfo(long contentId, String title, String contentMsg, String contentUrl, String contentRichUrl, String contentImageUrl, String contentThumbnailRect, int contentSendCategory, String contentSendDatetime, int contentPopupInterval, long userDeviceId, String extra1, String extra2) {
        // Each check throws on a null argument before any field is assigned, so a half-filled
        // object is never produced.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(contentMsg, "contentMsg");
        Intrinsics.checkNotNullParameter(contentUrl, "contentUrl");
        Intrinsics.checkNotNullParameter(contentRichUrl, "contentRichUrl");
        Intrinsics.checkNotNullParameter(contentImageUrl, "contentImageUrl");
        Intrinsics.checkNotNullParameter(contentThumbnailRect, "contentThumbnailRect");
        Intrinsics.checkNotNullParameter(contentSendDatetime, "contentSendDatetime");
        Intrinsics.checkNotNullParameter(extra1, "extra1");
        Intrinsics.checkNotNullParameter(extra2, "extra2");
        this.contentId = contentId;
        this.title = title;
        this.contentMsg = contentMsg;
        this.contentUrl = contentUrl;
        this.contentRichUrl = contentRichUrl;
        this.contentImageUrl = contentImageUrl;
        this.contentThumbnailRect = contentThumbnailRect;
        this.contentSendCategory = contentSendCategory;
        this.contentSendDatetime = contentSendDatetime;
        this.contentPopupInterval = contentPopupInterval;
        this.userDeviceId = userDeviceId;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /**
     * Two items are equal only when every one of the thirteen fields matches: numbers by value and
     * strings by content.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotifiedContentInfo)) {
            return false;
        }
        NotifiedContentInfo notifiedContentInfo = (NotifiedContentInfo) obj;
        if (this.contentId != notifiedContentInfo.contentId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, notifiedContentInfo.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentMsg, notifiedContentInfo.contentMsg)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentUrl, notifiedContentInfo.contentUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentRichUrl, notifiedContentInfo.contentRichUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentImageUrl, notifiedContentInfo.contentImageUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentThumbnailRect, notifiedContentInfo.contentThumbnailRect)) {
            return false;
        }
        if (this.contentSendCategory != notifiedContentInfo.contentSendCategory) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentSendDatetime, notifiedContentInfo.contentSendDatetime)) {
            return false;
        }
        if (this.contentPopupInterval != notifiedContentInfo.contentPopupInterval) {
            return false;
        }
        if (this.userDeviceId != notifiedContentInfo.userDeviceId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extra1, notifiedContentInfo.extra1)) {
            return false;
        }
        return Intrinsics.areEqual(this.extra2, notifiedContentInfo.extra2);
    }

    /**
     * Combines all fields in declaration order with the usual multiply-by-31 scheme, matching
     * equals field for field. The strings can be hashed without null guards because the
     * constructor has already rejected nulls.
     */
    @Override
    public int hashCode() {
        return (((((((((((((((((((((((Long.hashCode(this.contentId) * 31) + this.title.hashCode()) * 31) + this.contentMsg.hashCode()) * 31) + this.contentUrl.hashCode()) * 31) + this.contentRichUrl.hashCode()) * 31) + this.contentImageUrl.hashCode()) * 31) + this.contentThumbnailRect.hashCode()) * 31) + this.contentSendCategory) * 31) + this.contentSendDatetime.hashCode()) * 31) + this.contentPopupInterval) * 31) + Long.hashCode(this.userDeviceId)) * 31) + this.extra1.hashCode()) * 31) + this.extra2.hashCode();
    }

    /**
     * Labels contentId as "id" in the output; every other field appears under its own name.
     */
    @Override
    public String toString() {
        return "NotifiedContentInfo(id=" + this.contentId + ", title=" + this.title + ", contentMsg=" + this.contentMsg + ", contentUrl=" + this.contentUrl + ", contentRichUrl=" + this.contentRichUrl + ", contentImageUrl=" + this.contentImageUrl + ", contentThumbnailRect=" + this.contentThumbnailRect + ", contentSendCategory=" + this.contentSendCategory + ", contentSendDatetime=" + this.contentSendDatetime + ", contentPopupInterval=" + this.contentPopupInterval + ", userDeviceId=" + this.userDeviceId + ", extra1=" + this.extra1 + ", extra2=" + this.extra2 + ')';
    }

    /**
     * Turns a JSONObject into a NotifiedContentInfo and reports problems by returning null rather
     * than throwing.
     */
    public static final class Factory {
        private Factory() {
        }

        /**
         * Public constructor taking a marker that it ignores; it only delegates to the private
         * one.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null for a null input, and also for any exception raised while reading or
         * constructing.
         */
        public final NotifiedContentInfo parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                // The JSON keys differ from the field names: several carry an "_android" suffix,
                // and the device id is read from "userdevice_id".
                long contentId = JsonFields.Companion.getLong$default(JsonFields.Companion, json, "content_id", 0L, 4, null);
                String contentUrl = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_url_android", null, 4, null);
                String contentRichUrl = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_rich_url_android", null, 4, null);
                String contentImageUrl = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_img_url_android", null, 4, null);
                String title = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_title", null, 4, null);
                String contentMsg = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_msg", null, 4, null);
                String contentThumbnailRect = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_thumbnail_rect_android", null, 4, null);
                // The two int fields and the two long fields get numeric defaults, so only the
                // string fields can leave an item rejected by the constructor.
                int contentSendCategory = JsonFields.Companion.getInt$default(JsonFields.Companion, json, "content_send_category", 0, 4, null);
                String contentSendDatetime = JsonFields.Companion.getString$default(JsonFields.Companion, json, "content_send_datetime", null, 4, null);
                int contentPopupInterval = JsonFields.Companion.getInt$default(JsonFields.Companion, json, "content_popup_interval", 0, 4, null);
                long userDeviceId = JsonFields.Companion.getLong$default(JsonFields.Companion, json, "userdevice_id", 0L, 4, null);
                String extra1 = JsonFields.Companion.getString$default(JsonFields.Companion, json, "extra1", null, 4, null);
                String extra2 = JsonFields.Companion.getString$default(JsonFields.Companion, json, "extra2", null, 4, null);
                // If any string read above came back null, this constructor throws, and the catch
                // below turns that into a null result.
                return new NotifiedContentInfo(contentId, title, contentMsg, contentUrl, contentRichUrl, contentImageUrl, contentThumbnailRect, contentSendCategory, contentSendDatetime, contentPopupInterval, userDeviceId, extra1, extra2);
            } catch (Exception e) {
                // The error is printed rather than rethrown, so callers see only the null and must
                // treat it as an item to skip.
                e.printStackTrace();
                return null;
            }
        }
    }
}
