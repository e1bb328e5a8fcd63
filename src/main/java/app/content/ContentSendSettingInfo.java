/*
 * Holds five send-setting values (popupDay, popupStartTime, popupEndTime, natHolidayNopop and
 * nopopDate), stored as given and not interpreted here. It is a Parcelable that writes the five
 * values into one Bundle and reads them back through the Bundle constructor, where a missing key
 * yields "" or 0. ContentInfo keeps a list of these in sendSettings, so ContentInfo's equality and
 * hashing depend on the equals and hashCode defined here.
 */
package app.content;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContentSendSettingInfo implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<ContentSendSettingInfo> CREATOR;

    private String popupDay;
    private String popupStartTime;
    private String popupEndTime;
    private int natHolidayNopop;
    private String nopopDate;

    /**
     * The four strings must be non-null or the check throws; natHolidayNopop is a plain int with
     * no range check.
     */
    public ContentSendSettingInfo(String popupDay, String popupStartTime, String popupEndTime, int natHolidayNopop, String nopopDate) {
        Intrinsics.checkNotNullParameter(popupDay, "popupDay");
        Intrinsics.checkNotNullParameter(popupStartTime, "popupStartTime");
        Intrinsics.checkNotNullParameter(popupEndTime, "popupEndTime");
        Intrinsics.checkNotNullParameter(nopopDate, "nopopDate");
        this.popupDay = popupDay;
        this.popupStartTime = popupStartTime;
        this.popupEndTime = popupEndTime;
        this.natHolidayNopop = natHolidayNopop;
        this.nopopDate = nopopDate;
    }

    // Each bit of defaultMask selects the default value for the matching argument.
    public ContentSendSettingInfo(String popupDay, String popupStartTime, String popupEndTime, int natHolidayNopop, String nopopDate, int defaultMask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4, 8 and 16 map to the five arguments in order; a set bit replaces the
        // argument with "" or 0.
        this((defaultMask & 1) != 0 ? "" : popupDay, (defaultMask & 2) != 0 ? "" : popupStartTime, (defaultMask & 4) != 0 ? "" : popupEndTime, (defaultMask & 8) != 0 ? 0 : natHolidayNopop, (defaultMask & 16) != 0 ? "" :
                nopopDate);
    }

    /**
     * natHolidayNopop is stored under the key "isNopopNatlholiday". writeToParcel uses the same
     * key, and renaming it on only one side makes the value read back as 0.
     */
    private ContentSendSettingInfo(Bundle bundle) {
        this(stringOrEmpty(bundle, "popupDay"),
                stringOrEmpty(bundle, "popupStartTime"),
                stringOrEmpty(bundle, "popupEndTime"),
                bundle == null ? 0 : bundle.getInt("isNopopNatlholiday"),
                stringOrEmpty(bundle, "nopopDate"));
    }

    private ContentSendSettingInfo(Parcel parcel) {
        // No class loader is passed; the Bundle holds only strings and an int.
        this(parcel.readBundle());
    }

    public ContentSendSettingInfo(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    /**
     * A null Bundle, an absent key or a null value all give "", so the primary constructor's
     * checks never fail here.
     */
    private static String stringOrEmpty(Bundle bundle, String key) {
        String value;
        if (bundle == null || (value = bundle.getString(key)) == null) {
            value = "";
        }
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are checked in declaration order, returning false at the first difference.
     */
    @Override
    public boolean equals(Object contentSendSettingInfo) {
        if (this == contentSendSettingInfo) {
            return true;
        }
        if (!(contentSendSettingInfo instanceof ContentSendSettingInfo)) {
            return false;
        }
        ContentSendSettingInfo other = (ContentSendSettingInfo) contentSendSettingInfo;
        if (!Intrinsics.areEqual(this.popupDay, other.popupDay)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.popupStartTime, other.popupStartTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.popupEndTime, other.popupEndTime)) {
            return false;
        }
        if (this.natHolidayNopop != other.natHolidayNopop) {
            return false;
        }
        return Intrinsics.areEqual(this.nopopDate, other.nopopDate);
    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals uses, with multiplier 31, so equal settings hash
        // alike; no null guards are needed because the constructor rejects null strings.
        return (((this.popupDay.hashCode() * 31 + this.popupStartTime.hashCode()) * 31 + this.popupEndTime.hashCode()) * 31
                + this.natHolidayNopop) * 31 + this.nopopDate.hashCode();
    }

    @Override
    public String toString() {
        // The label printed is the Bundle key isNopopNatlholiday, not the field name.
        return "ContentSendSettingInfo(popupDay=" + this.popupDay + ", popupStartTime=" + this.popupStartTime + ", popupEndTime="
                + this.popupEndTime + ", isNopopNatlholiday=" + this.natHolidayNopop + ", nopopDate=" + this.nopopDate + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "outParcel");
        // Keys written here must match those read in the Bundle constructor.
        Bundle outState = new Bundle();
        outState.putString("popupDay", this.popupDay);
        outState.putString("popupStartTime", this.popupStartTime);
        outState.putString("popupEndTime", this.popupEndTime);
        outState.putInt("isNopopNatlholiday", this.natHolidayNopop);
        outState.putString("nopopDate", this.nopopDate);
        parcel.writeBundle(outState);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        CREATOR = new Parcelable.Creator<ContentSendSettingInfo>() {
            @Override
            public ContentSendSettingInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "source");
                return new ContentSendSettingInfo(parcel, null);
            }

            @Override
            public ContentSendSettingInfo[] newArray(int size) {
                return new ContentSendSettingInfo[size];
            }
        };
    }

    /**
     * Mask 31 = 1+2+4+8+16 selects every default, so the result is "", "", "", 0, "" and the nulls
     * passed are never used.
     */
    public ContentSendSettingInfo() {
        this(null, null, null, 0, null, 31, null);
    }
}
