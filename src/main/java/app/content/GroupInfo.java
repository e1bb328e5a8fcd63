/*
 * Holds a group record: an id, the name, type and extraInfo strings, and two lists of long ids,
 * contentIds and userGroupIds. It is a Parcelable that writes all six fields into one Bundle,
 * storing each list as a long[] and turning it back into a List on read, so a missing key restores
 * a default rather than failing. After construction only the two lists can change, through
 * setContentIds and setUserGroupIds. Because equals and hashCode read both lists, replacing either
 * one changes the object's equality and hash.
 */
package app.content;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class GroupInfo implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<GroupInfo> CREATOR;

    private long id;
    private String name;
    private String type;
    private String extraInfo;
    private List<Long> contentIds;
    private List<Long> userGroupIds;

    /**
     * name, type, extraInfo and both lists must be non-null or the check throws; the lists are
     * stored as given.
     */
    public GroupInfo(long id, String name, String type, String extraInfo, List<Long> contentIds, List<Long> userGroupIds) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
        Intrinsics.checkNotNullParameter(contentIds, "contentIds");
        Intrinsics.checkNotNullParameter(userGroupIds, "userGroupIds");
        this.id = id;
        this.name = name;
        this.type = type;
        this.extraInfo = extraInfo;
        this.contentIds = contentIds;
        this.userGroupIds = userGroupIds;
    }

    private GroupInfo(Bundle bundle) {
        // A null Bundle or a missing key gives 0, "" or an empty list, so the strings are never
        // null on this path.
        this(bundle == null ? 0 : bundle.getLong("id"),
                stringOrEmpty(bundle, "name"),
                stringOrEmpty(bundle, "type"),
                stringOrEmpty(bundle, "extraInfo"),
                longListOrEmpty(bundle, "contentIds"),
                longListOrEmpty(bundle, "userGroupIds"));
    }

    private GroupInfo(Parcel parcel) {
        // No class loader is passed; the Bundle holds only a long, strings and long arrays.
        this(parcel.readBundle());
    }

    public GroupInfo(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    /**
     * A null Bundle, a missing key or a null value gives "", which keeps the constructor's
     * non-null checks from failing.
     */
    private static String stringOrEmpty(Bundle bundle, String key) {
        String value;
        if (bundle == null || (value = bundle.getString(key)) == null) {
            value = "";
        }
        return value;
    }

    /**
     * getLongArray gives null for an absent key or one holding another type. Any array found is
     * turned into a List by ArraysKt.asList, and the absent case falls back to CollectionsKt.emptyList().
     */
    private static List<Long> longListOrEmpty(Bundle bundle, String key) {
        List<Long> list = null;
        if (bundle != null) {
            long[] longArray = bundle.getLongArray(key);
            if (longArray != null) {
                list = ArraysKt.asList(longArray);
            }
        }
        return list == null ? CollectionsKt.emptyList() : list;
    }

    public final List<Long> getContentIds() {
        return this.contentIds;
    }

    public final long getId() {
        return this.id;
    }

    public final String getType() {
        return this.type;
    }

    public final List<Long> getUserGroupIds() {
        return this.userGroupIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces the held list, and a null argument throws to keep the constructor's non-null rule.
     * Because equals and hashCode read this list, changing it while the object is a HashMap key or
     * in a HashSet breaks lookups.
     */
    public final void setContentIds(List<Long> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.contentIds = list;
    }

    /**
     * Fields are compared in declaration order and the first difference returns false; the lists
     * compare element by element, so order matters.
     */
    @Override
    public boolean equals(Object groupInfo) {
        if (this == groupInfo) {
            return true;
        }
        if (!(groupInfo instanceof GroupInfo)) {
            return false;
        }
        GroupInfo other = (GroupInfo) groupInfo;
        if (this.id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extraInfo, other.extraInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentIds, other.contentIds)) {
            return false;
        }
        return Intrinsics.areEqual(this.userGroupIds, other.userGroupIds);
    }

    /**
     * Same non-null rule and the same hashing effect as setContentIds.
     */
    public final void setUserGroupIds(List<Long> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.userGroupIds = list;
    }

    @Override
    public int hashCode() {
        // Folds the six fields with multiplier 31 in the order equals compares them, so equal
        // groups hash alike; int overflow wraps.
        return ((((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + this.type.hashCode()) * 31 + this.extraInfo.hashCode()) * 31
                + this.contentIds.hashCode()) * 31 + this.userGroupIds.hashCode();
    }

    @Override
    public String toString() {
        return "GroupInfo(id=" + this.id + ", name=" + this.name + ", type=" + this.type + ", extraInfo=" + this.extraInfo
                + ", contentIds=" + this.contentIds + ", userGroupIds=" + this.userGroupIds + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "outParcel");
        // Keys written here must match those read in the Bundle constructor; a key spelled
        // differently there reads back as its default.
        Bundle outState = new Bundle();
        outState.putLong("id", this.id);
        outState.putString("name", this.name);
        outState.putString("type", this.type);
        outState.putString("extraInfo", this.extraInfo);
        // putLongArray needs a long[], so each List<Long> goes through CollectionsKt.toLongArray. longListOrEmpty
        // reverses this on read.
        outState.putLongArray("contentIds", CollectionsKt.toLongArray(this.contentIds));
        outState.putLongArray("userGroupIds", CollectionsKt.toLongArray(this.userGroupIds));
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
        // Reading goes through the Bundle constructor, so every field gets a value even if the
        // parcel's Bundle lacks its key.
        CREATOR = new Parcelable.Creator<GroupInfo>() {
            @Override
            public GroupInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "source");
                return new GroupInfo(parcel, null);
            }

            @Override
            public GroupInfo[] newArray(int size) {
                return new GroupInfo[size];
            }
        };
    }
}
