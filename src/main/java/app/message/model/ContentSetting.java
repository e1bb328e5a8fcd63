/*
 * ContentSetting holds one popup scheduling entry: a setting id, a popup day, start and end time
 * strings, an int flag and a date string. The companion's fromJson builds one from a JSON object,
 * and Content.fromJson calls it once for each element of the "content_settings" array. Instances
 * are immutable. equals and hashCode cover all six fields.
 */
package app.message.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.http.JsonFields;

public final class ContentSetting {

    @NotNull
    public static final Companion companion = new Companion(null);
    /**
     * Read from the "contentsendsetting_id" key.
     */
    private final long contentSendSettingId;

    @NotNull
    private final String popupDay;

    @NotNull
    private final String popupStartTime;

    @NotNull
    private final String popupEndTime;
    /**
     * Kept as an int exactly as read from "is_nopop_natlholiday"; nothing here turns it into a
     * boolean.
     */
    private final int isNopopNatlholiday;

    @NotNull
    private final String nopopDate;

    /**
     * The four String parameters are checked for null and throw if one is null; the id and the
     * flag are primitives and need no check.
     */
    public ContentSetting(long contentSendSettingId, @NotNull String popupDay, @NotNull String popupStartTime, @NotNull String popupEndTime, int isNopopNatlholiday, @NotNull String nopopDate) {
        Intrinsics.checkNotNullParameter(popupDay, "popupDay");
        Intrinsics.checkNotNullParameter(popupStartTime, "popupStartTime");
        Intrinsics.checkNotNullParameter(popupEndTime, "popupEndTime");
        Intrinsics.checkNotNullParameter(nopopDate, "nopopDate");
        this.contentSendSettingId = contentSendSettingId;
        this.popupDay = popupDay;
        this.popupStartTime = popupStartTime;
        this.popupEndTime = popupEndTime;
        this.isNopopNatlholiday = isNopopNatlholiday;
        this.nopopDate = nopopDate;
    }

    public final long getContentSendSettingId() {
        return this.contentSendSettingId;
    }

    @NotNull
    public final String getNopopDate() {
        return this.nopopDate;
    }

    @NotNull
    public final String getPopupDay() {
        return this.popupDay;
    }

    @NotNull
    public final String getPopupEndTime() {
        return this.popupEndTime;
    }

    @NotNull
    public final String getPopupStartTime() {
        return this.popupStartTime;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContentSetting)) {
            return false;
        }
        ContentSetting contentSetting = (ContentSetting) obj;
        // Compares the primitives with != and the strings by value.
        if (this.contentSendSettingId != contentSetting.contentSendSettingId || !Intrinsics.areEqual(this.popupDay, contentSetting.popupDay) || !Intrinsics.areEqual(this.popupStartTime, contentSetting.popupStartTime) || !Intrinsics.areEqual(this.popupEndTime, contentSetting.popupEndTime) || this.isNopopNatlholiday != contentSetting.isNopopNatlholiday || !Intrinsics.areEqual(this.nopopDate, contentSetting.nopopDate)) {
            return false;
        }
        return true;
    }

    /**
     * Despite its boolean-style name, this returns the raw int flag.
     */
    public final int isNopopNatlholiday() {
        return this.isNopopNatlholiday;
    }

    public int hashCode() {
        // Combines the six fields with the usual factor of 31, in the same order that equals
        // compares them.
        return (((((((((Long.hashCode(this.contentSendSettingId) * 31) + this.popupDay.hashCode()) * 31) + this.popupStartTime.hashCode()) * 31) + this.popupEndTime.hashCode()) * 31) + this.isNopopNatlholiday) * 31) + this.nopopDate.hashCode();
    }

    @NotNull
    public String toString() {
        return "ContentSetting(contentSendSettingId=" + this.contentSendSettingId + ", popupDay=" + this.popupDay + ", popupStartTime=" + this.popupStartTime + ", popupEndTime=" + this.popupEndTime + ", isNopopNatlholiday=" + this.isNopopNatlholiday + ", nopopDate=" + this.nopopDate + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns null for a null object and for any exception, including a null string that the
         * constructor rejects. Content.fromJson relies on this null to leave out bad entries.
         */
        @Nullable
        public final ContentSetting fromJson(@Nullable JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                JsonFields.Companion instance = JsonFields.Companion;
                // Arguments follow the constructor order: id, day, start time, end time, flag,
                // date.
                return new ContentSetting(JsonFields.Companion.optLong(instance, json, "contentsendsetting_id", 0L, 4, null), JsonFields.Companion.optString(instance, json, "popup_day", null, 4, null), JsonFields.Companion.optString(instance, json, "popup_start_time", null, 4, null), JsonFields.Companion.optString(instance, json, "popup_end_time", null, 4, null), JsonFields.Companion.optInt(instance, json, "is_nopop_natlholiday", 0, 4, null), JsonFields.Companion.optString(instance, json, "nopop_date", null, 4, null));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
