/*
 * Content models one message item read from a JSON object: the companion's fromJson reads each
 * field through the JsonFields helpers, turns the optional "content_settings" array into
 * ContentSetting objects, and hands everything to the all-fields constructor. Instances never
 * change after they are built, because every field is final and there are no setters. Getters
 * expose the id, the title, the message, the Android URLs, the popup and battery values, the
 * publish strings and the settings list. The iOS fields are used only by equals, hashCode and
 * toString. equals and hashCode both cover every field, so two items parsed from identical JSON
 * compare equal and hash the same.
 */
package app.message.model;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import app.http.JsonFields;

public final class Content {

    /**
     * Single shared factory holder, so callers parse with Content.companion.fromJson(json) rather
     * than a static method.
     */
    @NotNull
    public static final Companion companion = new Companion(null);
    /**
     * Read from the "battery_threshold" key as a double and narrowed to float in fromJson, so a
     * value such as 0.1 is kept only to float precision.
     */
    private final float contentBatteryThreshold;
    private final long contentId;
    private final int contentPopupEvent;
    /**
     * Nullable in the type, but fromJson always passes the boxed result of optInt, so null only
     * appears when the constructor is called directly.
     */
    @Nullable
    private final Integer contentPopupInterval;

    @NotNull
    private final String contentTitle;

    @NotNull
    private final String contentMsg;

    @NotNull
    private final String contentUrlAndroid;

    @NotNull
    private final String contentUrlIos;

    @NotNull
    private final String contentRichUrlAndroid;

    @NotNull
    private final String contentRichUrlIos;

    @NotNull
    private final String contentImgUrlAndroid;

    @NotNull
    private final String contentImgUrlIos;

    @NotNull
    private final String contentMovieUrlIos;

    @NotNull
    private final String contentAudioUrlIos;

    @NotNull
    private final String contentThumbnailRectAndroid;

    @NotNull
    private final String contentThumbnailRectIos;

    @NotNull
    private final String contentPubFrom;

    @NotNull
    private final String contentPubTo;

    /**
     * May be null when built directly; fromJson always passes a list, which is empty when the JSON
     * has no settings.
     */
    @Nullable
    private final List<ContentSetting> contentSettings;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null for a null input and for any exception raised while reading, so one
         * malformed item yields null rather than propagating an error to the caller.
         */
        @Nullable
        public final Content fromJson(@Nullable JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                // Starts empty so that a missing or null "content_settings" key gives an empty
                // list instead of a null field.
                ArrayList settings = new ArrayList();
                // org.json isNull is true both when the key is absent and when its value is JSON
                // null, and both cases skip the array.
                if (!json.isNull("content_settings")) {
                    // Throws if the value is present but not an array, which lands in the catch
                    // below and makes the whole item null.
                    JSONArray settingsArray = json.getJSONArray("content_settings");
                    // For an empty array the range is 0..-1, which holds no indices, so no
                    // settings are added.
                    IntRange indices = new IntRange(0, settingsArray.length() - 1);
                    // Presizes the list to the number of indices in the range, with 10 as the
                    // fallback capacity.
                    ArrayList settingObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator<Integer> indexIterator = indices.iterator();
                    while (indexIterator.hasNext()) {
                        // getJSONObject throws when an element is not an object, so one non-object
                        // element discards the whole Content, not just that entry.
                        settingObjects.add(settingsArray.getJSONObject(((IntIterator) indexIterator).nextInt()));
                    }
                    // Entries that cannot be parsed are skipped
                    Iterator objectIterator = settingObjects.iterator();
                    while (objectIterator.hasNext()) {
                        ContentSetting setting = ContentSetting.companion.fromJson((JSONObject) objectIterator.next());
                        if (setting != null) {
                            settings.add(setting);
                        }
                    }
                }
                // Arguments must follow the constructor's parameter order, which is not the field
                // order: popup interval comes before popup event, then battery threshold. If any
                // optString call yields null, the constructor's non-null check throws and this
                // method returns null.
                JsonFields.Companion instance = JsonFields.Companion;
                return new Content(JsonFields.Companion.optLong(instance, json, "content_id", 0L, 4, null), JsonFields.Companion.optString(instance, json, "content_title", null, 4, null), JsonFields.Companion.optString(instance, json, "content_msg", null, 4, null), JsonFields.Companion.optString(instance, json, "content_url_android", null, 4, null), JsonFields.Companion.optString(instance, json, "content_url_ios", null, 4, null), JsonFields.Companion.optString(instance, json, "content_rich_url_android", null, 4, null), JsonFields.Companion.optString(instance, json, "content_rich_url_ios", null, 4, null), JsonFields.Companion.optString(instance, json, "content_img_url_android", null, 4, null), JsonFields.Companion.optString(instance, json, "content_img_url_ios", null, 4, null), JsonFields.Companion.optString(instance, json, "content_movie_url_ios", null, 4, null), JsonFields.Companion.optString(instance, json, "content_audio_url_ios", null, 4, null), JsonFields.Companion.optString(instance, json, "content_thumbnail_rect_android", null, 4, null), JsonFields.Companion.optString(instance, json, "content_thumbnail_rect_ios", null, 4, null), JsonFields.Companion.optInt(instance, json, "content_popup_interval", 0, 4, null), JsonFields.Companion.optInt(instance, json, "content_popup_event", 0, 4, null), (float) JsonFields.Companion.optDouble(instance, json, "battery_threshold", 0.0d, 4, null), JsonFields.Companion.optString(instance, json, "content_pub_from", null, 4, null), JsonFields.Companion.optString(instance, json, "content_pub_to", null, 4, null), settings);
            } catch (Exception e) {
                // The exception is only printed; the caller sees nothing but the null result.
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Every String parameter is checked for null and throws if one is null. contentPopupInterval
     * and contentSettings are not checked. The list is stored by reference, so later changes the
     * caller makes to it show through getContentSettings.
     */
    public Content(long contentId, @NotNull String contentTitle, @NotNull String contentMsg, @NotNull String contentUrlAndroid, @NotNull String contentUrlIos, @NotNull String contentRichUrlAndroid, @NotNull String contentRichUrlIos, @NotNull String contentImgUrlAndroid, @NotNull String contentImgUrlIos, @NotNull String contentMovieUrlIos, @NotNull String contentAudioUrlIos, @NotNull String contentThumbnailRectAndroid, @NotNull String contentThumbnailRectIos, @Nullable Integer contentPopupInterval, int contentPopupEvent, float contentBatteryThreshold, @NotNull String contentPubFrom, @NotNull String contentPubTo, @Nullable List<ContentSetting> contentSettings) {
        Intrinsics.checkNotNullParameter(contentTitle, "contentTitle");
        Intrinsics.checkNotNullParameter(contentMsg, "contentMsg");
        Intrinsics.checkNotNullParameter(contentUrlAndroid, "contentUrlAndroid");
        Intrinsics.checkNotNullParameter(contentUrlIos, "contentUrlIos");
        Intrinsics.checkNotNullParameter(contentRichUrlAndroid, "contentRichUrlAndroid");
        Intrinsics.checkNotNullParameter(contentRichUrlIos, "contentRichUrlIos");
        Intrinsics.checkNotNullParameter(contentImgUrlAndroid, "contentImgUrlAndroid");
        Intrinsics.checkNotNullParameter(contentImgUrlIos, "contentImgUrlIos");
        Intrinsics.checkNotNullParameter(contentMovieUrlIos, "contentMovieUrlIos");
        Intrinsics.checkNotNullParameter(contentAudioUrlIos, "contentAudioUrlIos");
        Intrinsics.checkNotNullParameter(contentThumbnailRectAndroid, "contentThumbnailRectAndroid");
        Intrinsics.checkNotNullParameter(contentThumbnailRectIos, "contentThumbnailRectIos");
        Intrinsics.checkNotNullParameter(contentPubFrom, "contentPubFrom");
        Intrinsics.checkNotNullParameter(contentPubTo, "contentPubTo");
        this.contentId = contentId;
        this.contentTitle = contentTitle;
        this.contentMsg = contentMsg;
        this.contentUrlAndroid = contentUrlAndroid;
        this.contentUrlIos = contentUrlIos;
        this.contentRichUrlAndroid = contentRichUrlAndroid;
        this.contentRichUrlIos = contentRichUrlIos;
        this.contentImgUrlAndroid = contentImgUrlAndroid;
        this.contentImgUrlIos = contentImgUrlIos;
        this.contentMovieUrlIos = contentMovieUrlIos;
        this.contentAudioUrlIos = contentAudioUrlIos;
        this.contentThumbnailRectAndroid = contentThumbnailRectAndroid;
        this.contentThumbnailRectIos = contentThumbnailRectIos;
        this.contentPopupInterval = contentPopupInterval;
        this.contentPopupEvent = contentPopupEvent;
        this.contentBatteryThreshold = contentBatteryThreshold;
        this.contentPubFrom = contentPubFrom;
        this.contentPubTo = contentPubTo;
        this.contentSettings = contentSettings;
    }

    /**
     * Returns the contentBatteryThreshold field; the getter name drops the "content" prefix.
     */
    public final float getBatteryThreshold() {
        return this.contentBatteryThreshold;
    }

    public final long getContentId() {
        return this.contentId;
    }

    @NotNull
    public final String getContentImgUrlAndroid() {
        return this.contentImgUrlAndroid;
    }

    @NotNull
    public final String getContentMsg() {
        return this.contentMsg;
    }

    public final int getContentPopupEvent() {
        return this.contentPopupEvent;
    }

    @Nullable
    public final Integer getContentPopupInterval() {
        return this.contentPopupInterval;
    }

    @NotNull
    public final String getContentPubFrom() {
        return this.contentPubFrom;
    }

    @NotNull
    public final String getContentPubTo() {
        return this.contentPubTo;
    }

    @NotNull
    public final String getContentRichUrlAndroid() {
        return this.contentRichUrlAndroid;
    }

    @Nullable
    public final List<ContentSetting> getContentSettings() {
        return this.contentSettings;
    }

    @NotNull
    public final String getContentThumbnailRectAndroid() {
        return this.contentThumbnailRectAndroid;
    }

    @NotNull
    public final String getContentTitle() {
        return this.contentTitle;
    }

    @NotNull
    public final String getContentUrlAndroid() {
        return this.contentUrlAndroid;
    }

    /**
     * Compares every field, including the iOS ones that have no getters.
     */
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Content)) {
            return false;
        }
        Content content = (Content) obj;
        // The float is boxed before comparison, so Float.equals rules apply: two NaN thresholds
        // count as equal, while 0.0f and -0.0f do not.
        if (this.contentId != content.contentId || !Intrinsics.areEqual(this.contentTitle, content.contentTitle) || !Intrinsics.areEqual(this.contentMsg, content.contentMsg) || !Intrinsics.areEqual(this.contentUrlAndroid, content.contentUrlAndroid) || !Intrinsics.areEqual(this.contentUrlIos, content.contentUrlIos) || !Intrinsics.areEqual(this.contentRichUrlAndroid, content.contentRichUrlAndroid) || !Intrinsics.areEqual(this.contentRichUrlIos, content.contentRichUrlIos) || !Intrinsics.areEqual(this.contentImgUrlAndroid, content.contentImgUrlAndroid) || !Intrinsics.areEqual(this.contentImgUrlIos, content.contentImgUrlIos) || !Intrinsics.areEqual(this.contentMovieUrlIos, content.contentMovieUrlIos) || !Intrinsics.areEqual(this.contentAudioUrlIos, content.contentAudioUrlIos) || !Intrinsics.areEqual(this.contentThumbnailRectAndroid, content.contentThumbnailRectAndroid) || !Intrinsics.areEqual(this.contentThumbnailRectIos, content.contentThumbnailRectIos) || !Intrinsics.areEqual(this.contentPopupInterval, content.contentPopupInterval) || this.contentPopupEvent != content.contentPopupEvent || !Intrinsics.areEqual((Object) this.contentBatteryThreshold, (Object) content.contentBatteryThreshold) || !Intrinsics.areEqual(this.contentPubFrom, content.contentPubFrom) || !Intrinsics.areEqual(this.contentPubTo, content.contentPubTo) || !Intrinsics.areEqual(this.contentSettings, content.contentSettings)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Standard multiply-by-31 fold over the fields in equals order; intermediate overflow
        // simply wraps around in int arithmetic.
        int headHash = ((((((((((((((((((((((((Long.hashCode(this.contentId) * 31) + this.contentTitle.hashCode()) * 31) + this.contentMsg.hashCode()) * 31) + this.contentUrlAndroid.hashCode()) * 31) + this.contentUrlIos.hashCode()) * 31) + this.contentRichUrlAndroid.hashCode()) * 31) + this.contentRichUrlIos.hashCode()) * 31) + this.contentImgUrlAndroid.hashCode()) * 31) + this.contentImgUrlIos.hashCode()) * 31) + this.contentMovieUrlIos.hashCode()) * 31) + this.contentAudioUrlIos.hashCode()) * 31) + this.contentThumbnailRectAndroid.hashCode()) * 31) + this.contentThumbnailRectIos.hashCode()) * 31;
        // A null popup interval contributes 0 to the hash.
        Integer popupInterval = this.contentPopupInterval;
        int middleHash = (((((((((headHash + (popupInterval == null ? 0 : popupInterval.hashCode())) * 31) + this.contentPopupEvent) * 31) + Float.hashCode(this.contentBatteryThreshold)) * 31) + this.contentPubFrom.hashCode()) * 31) + this.contentPubTo.hashCode()) * 31;
        List<ContentSetting> settings = this.contentSettings;
        // A null settings list adds 0, but an empty list adds 1, because List.hashCode of an empty
        // list is 1. This matches equals, which treats null and an empty list as different.
        return middleHash + (settings != null ? settings.hashCode() : 0);
    }

    @NotNull
    public String toString() {
        // Prints every field, including nullable ones as "null", so the output can be long for
        // items with many URLs.
        return "Content(contentId=" + this.contentId + ", contentTitle=" + this.contentTitle + ", contentMsg=" + this.contentMsg + ", contentUrlAndroid=" + this.contentUrlAndroid + ", contentUrlIos=" + this.contentUrlIos + ", contentRichUrlAndroid=" + this.contentRichUrlAndroid + ", contentRichUrlIos=" + this.contentRichUrlIos + ", contentImgUrlAndroid=" + this.contentImgUrlAndroid + ", contentImgUrlIos=" + this.contentImgUrlIos + ", contentMovieUrlIos=" + this.contentMovieUrlIos + ", contentAudioUrlIos=" + this.contentAudioUrlIos + ", contentThumbnailRectAndroid=" + this.contentThumbnailRectAndroid + ", contentThumbnailRectIos=" + this.contentThumbnailRectIos + ", contentPopupInterval=" + this.contentPopupInterval + ", contentPopupEvent=" + this.contentPopupEvent + ", contentBatteryThreshold=" + this.contentBatteryThreshold + ", contentPubFrom=" + this.contentPubFrom + ", contentPubTo=" + this.contentPubTo + ", contentSettings=" + this.contentSettings + ")";
    }
}
