/*
 * Holds one content record (id, links, texts, popup values, a battery threshold, pubFrom/pubTo
 * strings, send settings and two group ids) and carries it between Android components as a
 * Parcelable. writeToParcel packs all fifteen fields into one Bundle under string keys, and
 * CREATOR rebuilds the object through the Parcel and Bundle constructors, which read the same keys
 * back. A key spelled differently on either side does not fail; the field just comes back as its
 * default. Companion.fromJson builds an instance from a JSON string, filling the id, texts, links
 * and user group id and leaving the rest at defaults. equals, hashCode and toString cover all
 * fifteen fields.
 */
package app.content;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.http.JsonFields;
import kotlin.collections.CollectionsKt;

public final class ContentInfo implements Parcelable {

    /**
     * The single Companion instance; the static fromJson below forwards to it.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in the static block at the end of the class; Android looks up a Parcelable's public
     * static CREATOR field when unparcelling.
     */
    public static final Parcelable.Creator<ContentInfo> CREATOR;

    private long id;
    private String url;
    private String richUrl;
    private String imageUrl;
    private String title;
    private String message;
    private String thumbnailRect;
    private int popupInterval;
    private int popupEvent;
    private float batteryThreshold;
    private String pubFrom;
    private String pubTo;
    /**
     * After unparcelling this is the list getParcelableArrayList returned, or
     * CollectionsKt.emptyList() when the key was absent.
     */
    private List<ContentSendSettingInfo> sendSettings;
    private long groupId;
    private long userGroupId;

    /**
     * Every other constructor ends here, so this is where the non-null rule is enforced: the nine
     * String and List arguments are checked and a null throws before any field is set.
     */
    public ContentInfo(long id, String url, String richUrl, String imageUrl, String title, String message, String thumbnailRect,
            int popupInterval, int popupEvent, float batteryThreshold, String pubFrom, String pubTo,
            List<ContentSendSettingInfo> sendSettings, long groupId, long userGroupId) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(richUrl, "richUrl");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(thumbnailRect, "thumbnailRect");
        Intrinsics.checkNotNullParameter(pubFrom, "pubFrom");
        Intrinsics.checkNotNullParameter(pubTo, "pubTo");
        Intrinsics.checkNotNullParameter(sendSettings, "sendSettings");
        this.id = id;
        this.url = url;
        this.richUrl = richUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.message = message;
        this.thumbnailRect = thumbnailRect;
        this.popupInterval = popupInterval;
        this.popupEvent = popupEvent;
        this.batteryThreshold = batteryThreshold;
        this.pubFrom = pubFrom;
        this.pubTo = pubTo;
        this.sendSettings = sendSettings;
        this.groupId = groupId;
        this.userGroupId = userGroupId;
    }

    // Each bit of defaultMask selects the default value for the matching argument.
    public ContentInfo(long id, String url, String richUrl, String imageUrl, String title, String message, String thumbnailRect, int popupInterval, int popupEvent,
            float batteryThreshold, String pubFrom, String pubTo, List list, long groupId, long userGroupId, int defaultMask, DefaultConstructorMarker marker) {
        // id is passed through whatever the mask; bits 2 to 16384 map in order from url to
        // userGroupId. Example: fromJson passes 8064 = 128+256+512+1024+2048+4096, so
        // popupInterval, popupEvent and batteryThreshold become 0, pubFrom and pubTo become "" and
        // sendSettings becomes an empty list, and the nulls it passes for those are ignored.
        this(id, (defaultMask & 2) != 0 ? "" : url, (defaultMask & 4) != 0 ? "" : richUrl, (defaultMask & 8) != 0 ? "" : imageUrl, (defaultMask & 16) != 0 ? "" : title, (defaultMask & 32) != 0 ?
                "" : message, (defaultMask & 64) != 0 ? "" : thumbnailRect, (defaultMask & 128) != 0 ? 0 : popupInterval, (defaultMask & 256) != 0 ? 0 : popupEvent, (defaultMask & 512) != 0 ? 0.0f : batteryThreshold,
                (defaultMask & 1024) != 0 ? "" : pubFrom, (defaultMask & 2048) == 0 ? pubTo : "", (defaultMask & 4096) != 0 ? CollectionsKt.emptyList() : list, (defaultMask & 8192) != 0 ? 0 :
                groupId, (defaultMask & 16384) != 0 ? 0 : userGroupId);
    }

    private ContentInfo(Bundle bundle) {
        // A null Bundle or a missing key gives 0, 0.0f, "" or an empty list, so the strings are
        // never null on this path.
        this(bundle == null ? 0 : bundle.getLong("id"),
                stringOrEmpty(bundle, "url"),
                stringOrEmpty(bundle, "richUrl"),
                stringOrEmpty(bundle, "imageUrl"),
                stringOrEmpty(bundle, "title"),
                stringOrEmpty(bundle, "message"),
                stringOrEmpty(bundle, "thumbnailRect"),
                bundle == null ? 0 : bundle.getInt("popupInterval"),
                bundle == null ? 0 : bundle.getInt("popupEvent"),
                bundle == null ? 0.0f : bundle.getFloat("batteryThreshold"),
                stringOrEmpty(bundle, "pubFrom"),
                stringOrEmpty(bundle, "pubTo"),
                sendSettingsOrEmpty(bundle),
                bundle == null ? 0 : bundle.getLong("groupId"),
                bundle == null ? 0 : bundle.getLong("userGroupId"));
    }

    private ContentInfo(Parcel parcel) {
        // The class loader lets the Bundle recreate the ContentSendSettingInfo objects stored in
        // its sendSettings list.
        this(parcel.readBundle(Companion.getClass().getClassLoader()));
    }

    public ContentInfo(Parcel parcel, DefaultConstructorMarker marker) {
        // Called by CREATOR; the marker argument only tells this signature apart from the private
        // Parcel constructor.
        this(parcel);
    }

    /**
     * Example: a Bundle with no "title" key gives title "" rather than null, so the primary
     * constructor's check passes.
     */
    private static String stringOrEmpty(Bundle bundle, String key) {
        String value;
        if (bundle == null || (value = bundle.getString(key)) == null) {
            value = "";
        }
        return value;
    }

    private static List<ContentSendSettingInfo> sendSettingsOrEmpty(Bundle bundle) {
        // getParcelableArrayList gives null for an absent key, which falls back to CollectionsKt.emptyList().
        List<ContentSendSettingInfo> list = bundle == null ? null : bundle.getParcelableArrayList("sendSettings");
        return list == null ? CollectionsKt.emptyList() : list;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final long getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getRichUrl() {
        return this.richUrl;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false, so all
     * fifteen must match.
     */
    @Override
    public boolean equals(Object contentInfo) {
        if (this == contentInfo) {
            return true;
        }
        if (!(contentInfo instanceof ContentInfo)) {
            return false;
        }
        ContentInfo other = (ContentInfo) contentInfo;
        if (this.id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.richUrl, other.richUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imageUrl, other.imageUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thumbnailRect, other.thumbnailRect)) {
            return false;
        }
        if (this.popupInterval != other.popupInterval) {
            return false;
        }
        if (this.popupEvent != other.popupEvent) {
            return false;
        }
        // Boxing makes this Float.equals, which compares bit patterns: NaN equals NaN and 0.0f
        // differs from -0.0f, consistent with floatToIntBits in hashCode.
        if (!Intrinsics.areEqual(Float.valueOf(this.batteryThreshold), other.batteryThreshold)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pubFrom, other.pubFrom)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pubTo, other.pubTo)) {
            return false;
        }
        // List equality is element by element and so depends on ContentSendSettingInfo.equals.
        if (!Intrinsics.areEqual(this.sendSettings, other.sendSettings)) {
            return false;
        }
        if (this.groupId != other.groupId) {
            return false;
        }
        return this.userGroupId == other.userGroupId;
    }

    public final String getThumbnailRect() {
        return this.thumbnailRect;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getUserGroupId() {
        return this.userGroupId;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, in the same order, with multiplier 31, so
        // equal objects hash alike; int overflow simply wraps. No null guards are needed because
        // the constructor rejects null strings and lists.
        return (((((((((((((Long.hashCode(this.id) * 31 + this.url.hashCode()) * 31 + this.richUrl.hashCode()) * 31
                + this.imageUrl.hashCode()) * 31 + this.title.hashCode()) * 31 + this.message.hashCode()) * 31
                + this.thumbnailRect.hashCode()) * 31 + this.popupInterval) * 31 + this.popupEvent) * 31
                + Float.floatToIntBits(this.batteryThreshold)) * 31 + this.pubFrom.hashCode()) * 31 + this.pubTo.hashCode()) * 31
                + this.sendSettings.hashCode()) * 31 + Long.hashCode(this.groupId)) * 31 + Long.hashCode(this.userGroupId);
    }

    @Override
    public String toString() {
        return "ContentInfo(id=" + this.id + ", url=" + this.url + ", richUrl=" + this.richUrl + ", imageUrl=" + this.imageUrl
                + ", title=" + this.title + ", message=" + this.message + ", thumbnailRect=" + this.thumbnailRect
                + ", popupInterval=" + this.popupInterval + ", popupEvent=" + this.popupEvent + ", batteryThreshold="
                + this.batteryThreshold + ", pubFrom=" + this.pubFrom + ", pubTo=" + this.pubTo + ", sendSettings="
                + this.sendSettings + ", groupId=" + this.groupId + ", userGroupId=" + this.userGroupId + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Bundle built here is the whole parcel payload; every key must match one read in the
        // Bundle constructor.
        Intrinsics.checkNotNullParameter(parcel, "outParcel");
        Bundle outState = new Bundle();
        outState.putLong("id", this.id);
        outState.putString("url", this.url);
        outState.putString("richUrl", this.richUrl);
        outState.putString("imageUrl", this.imageUrl);
        outState.putString("title", this.title);
        outState.putString("message", this.message);
        outState.putString("thumbnailRect", this.thumbnailRect);
        outState.putInt("popupInterval", this.popupInterval);
        outState.putInt("popupEvent", this.popupEvent);
        outState.putFloat("batteryThreshold", this.batteryThreshold);
        outState.putString("pubFrom", this.pubFrom);
        outState.putString("pubTo", this.pubTo);
        // putParcelableArrayList requires an ArrayList, so the list is first copied into one.
        outState.putParcelableArrayList("sendSettings", new ArrayList<>(this.sendSettings));
        outState.putLong("groupId", this.groupId);
        outState.putLong("userGroupId", this.userGroupId);
        parcel.writeBundle(outState);
    }

    /** Companion.fromJson for Kotlin callers, to whom the nested class hides the Companion field. */
    public static ContentInfo fromJson(String jsonStr) {
        return Companion.fromJson(jsonStr);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ContentInfo fromJson(String jsonStr) {
            // This check runs before the try, so a null jsonStr throws instead of returning null.
            Intrinsics.checkNotNullParameter(jsonStr, "jsonString");
            try {
                JSONObject root = new JSONObject(jsonStr);
                JsonFields.Companion fields = JsonFields.Companion;
                // getJSONObject throws when "content" is absent or not an object, and the catch
                // turns that into a null result.
                JSONObject jsonContent = root.getJSONObject("content");
                Intrinsics.checkNotNullExpressionValue(jsonContent, "jsonContent");
                long contentId = JsonFields.Companion.getLong(fields, jsonContent, "content_id", 0L, 4, null);
                String url = JsonFields.Companion.getString(fields, jsonContent, "content_url_android", null, 4, null);
                String richUrl = JsonFields.Companion.getString(fields, jsonContent, "content_rich_url_android", null, 4, null);
                String title = JsonFields.Companion.getString(fields, jsonContent, "content_title", null, 4, null);
                String message = JsonFields.Companion.getString(fields, jsonContent, "content_msg", null, 4, null);
                String imageUrl = JsonFields.Companion.getString(fields, jsonContent, "content_img_url_android", null, 4, null);
                String thumbnailRect = JsonFields.Companion.getString(fields, jsonContent, "content_thumbnail_rect_android", null, 4, null);
                // Unlike the fields above, usergroup_id is read from the root object, not from
                // "content".
                long userGroupId = JsonFields.Companion.getLong(fields, root, "usergroup_id", 0L, 4, null);
                // groupId is given 0 directly rather than through the mask. If any of the six
                // strings from JsonFields is null, the primary constructor's checks throw and the
                // catch returns null.
                return new ContentInfo(contentId, url, richUrl, imageUrl, title, message, thumbnailRect, 0, 0, 0.0f, null, null, null, 0, userGroupId, 8064, null);
            } catch (Exception unused) {
                return null;
            }
        }
    }

    static {
        // Both directions go through the Bundle constructor, so a parcel with missing keys still
        // yields an object with default values.
        CREATOR = new Parcelable.Creator<ContentInfo>() {
            @Override
            public ContentInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "source");
                return new ContentInfo(parcel, null);
            }

            @Override
            public ContentInfo[] newArray(int size) {
                // Returns an array of the requested size filled with nulls, as the
                // Parcelable.Creator contract expects.
                return new ContentInfo[size];
            }
        };
    }
}
