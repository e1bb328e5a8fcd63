/*
 * Holds one user group record: an id, a name, extraInfo, a groupId and a list of content ids. It
 * is a Parcelable that writes all five fields into one Bundle, with contentIds stored as a long[]
 * and turned back into a List on read, so any missing key restores a default. contentIds is the
 * only field that can change after construction, through setContentIds. Because equals and
 * hashCode include contentIds, changing it changes both results.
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

public final class UserGroupInfo implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<UserGroupInfo> CREATOR;

    private long id;
    private String name;
    private String extraInfo;
    private long groupId;
    private List<Long> contentIds;

    /**
     * name, extraInfo and contentIds must be non-null or the check throws; the list is stored as
     * given.
     */
    public UserGroupInfo(long id, String name, String extraInfo, long groupId, List<Long> contentIds) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
        Intrinsics.checkNotNullParameter(contentIds, "contentIds");
        this.id = id;
        this.name = name;
        this.extraInfo = extraInfo;
        this.groupId = groupId;
        this.contentIds = contentIds;
    }

    private UserGroupInfo(Bundle bundle) {
        // A null Bundle or a missing key gives 0, "" or an empty list, so name and extraInfo
        // are never null on this path.
        this(bundle == null ? 0 : bundle.getLong("id"),
                stringOrEmpty(bundle, "name"),
                stringOrEmpty(bundle, "extraInfo"),
                bundle == null ? 0 : bundle.getLong("groupId"),
                longListOrEmpty(bundle, "contentIds"));
    }

    private UserGroupInfo(Parcel parcel) {
        // No class loader is passed; the Bundle holds only longs, strings and a long array.
        this(parcel.readBundle());
    }

    public UserGroupInfo(Parcel parcel, DefaultConstructorMarker marker) {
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
     * getLongArray gives null for an absent key or a value of another type. A present array
     * becomes a List via ArraysKt.asList, and otherwise CollectionsKt.emptyList() is used.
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

    /**
     * Replaces the list, and a null argument throws to keep the non-null rule. equals and hashCode
     * read this list, so changing it while the object is a HashMap key or in a HashSet breaks
     * lookups.
     */
    public final void setContentIds(List<Long> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.contentIds = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are compared in declaration order and the first difference returns false; contentIds
     * compares element by element.
     */
    @Override
    public boolean equals(Object userGroupInfo) {
        if (this == userGroupInfo) {
            return true;
        }
        if (!(userGroupInfo instanceof UserGroupInfo)) {
            return false;
        }
        UserGroupInfo other = (UserGroupInfo) userGroupInfo;
        if (this.id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extraInfo, other.extraInfo)) {
            return false;
        }
        if (this.groupId != other.groupId) {
            return false;
        }
        return Intrinsics.areEqual(this.contentIds, other.contentIds);
    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 31 in the order equals compares them, so equal
        // records hash alike; int overflow wraps.
        return (((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + this.extraInfo.hashCode()) * 31
                + Long.hashCode(this.groupId)) * 31 + this.contentIds.hashCode();
    }

    @Override
    public String toString() {
        return "UserGroupInfo(id=" + this.id + ", name=" + this.name + ", extraInfo=" + this.extraInfo + ", groupId="
                + this.groupId + ", contentIds=" + this.contentIds + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "outParcel");
        // Keys written here must match those read in the Bundle constructor, or the field reads
        // back as its default.
        Bundle outState = new Bundle();
        outState.putLong("id", this.id);
        outState.putString("name", this.name);
        outState.putString("extraInfo", this.extraInfo);
        outState.putLong("groupId", this.groupId);
        // putLongArray needs a long[], so contentIds goes through CollectionsKt.toLongArray. longListOrEmpty undoes
        // this when reading.
        outState.putLongArray("contentIds", CollectionsKt.toLongArray(this.contentIds));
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
        // Reading goes through the Bundle constructor, so a parcel missing any key still produces
        // an object with defaults.
        CREATOR = new Parcelable.Creator<UserGroupInfo>() {
            @Override
            public UserGroupInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "source");
                return new UserGroupInfo(parcel, null);
            }

            @Override
            public UserGroupInfo[] newArray(int size) {
                return new UserGroupInfo[size];
            }
        };
    }
}
