/*
 * Holds one download group read from JSON: a numeric id and type, a name, four text fields and a
 * list of beacon strings, all fixed at construction. Companion.parse builds an instance by copying
 * the "beacons" array into a new list and reading the other fields through the JsonFields helpers.
 * Any exception during parsing is printed and turns into a null result.
 * ResponseData.Companion.parse calls it once per element of a "groups" array and drops null
 * results, so one malformed group does not discard the others. equals, hashCode and toString all
 * cover the same eight fields.
 */
package app.download;

import app.http.JsonFields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DownloadGroup {
    public static final Companion Companion = new Companion(null);
    /**
     * Stored as passed in, so the instance shares this list with whoever built it; parse hands
     * over a fresh ArrayList that nothing else holds.
     */
    private final List<String> beacons;
    private final String conditionalContentIds;
    private final String contentIds;
    private final String extraInfo;
    private final long groupId;
    private final int groupType;
    private final String name;
    private final String usergroupIds;

    public DownloadGroup(long groupId, String name, int groupType, String extraInfo, String contentIds, String conditionalContentIds, String usergroupIds, List<String> beacons) {
        // Every non-primitive argument must be non-null, and a null throws before any field is
        // set; inside parse that exception is caught and becomes a null result.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(extraInfo, "extraInfo");
        Intrinsics.checkNotNullParameter(contentIds, "contentIds");
        Intrinsics.checkNotNullParameter(conditionalContentIds, "conditionalContentIds");
        Intrinsics.checkNotNullParameter(usergroupIds, "usergroupIds");
        Intrinsics.checkNotNullParameter(beacons, "beacons");
        this.groupId = groupId;
        this.name = name;
        this.groupType = groupType;
        this.extraInfo = extraInfo;
        this.contentIds = contentIds;
        this.conditionalContentIds = conditionalContentIds;
        this.usergroupIds = usergroupIds;
        this.beacons = beacons;
    }

    public final List<String> getBeacons() {
        return this.beacons;
    }

    public final String getConditionalContentIds() {
        return this.conditionalContentIds;
    }

    public final String getContentIds() {
        return this.contentIds;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    /**
     * Checks the primitive groupId first, then the remaining fields in constructor order, and
     * stops at the first difference; beacons compare as lists, element by element in order.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadGroup)) {
            return false;
        }
        DownloadGroup downloadGroup = (DownloadGroup) obj;
        if (this.groupId != downloadGroup.groupId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, downloadGroup.name)) {
            return false;
        }
        if (this.groupType != downloadGroup.groupType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extraInfo, downloadGroup.extraInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentIds, downloadGroup.contentIds)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.conditionalContentIds, downloadGroup.conditionalContentIds)) {
            return false;
        }
        return Intrinsics.areEqual(this.usergroupIds, downloadGroup.usergroupIds) && Intrinsics.areEqual(this.beacons, downloadGroup.beacons);
    }

    public final int getGroupType() {
        return this.groupType;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUsergroupIds() {
        return this.usergroupIds;
    }

    /**
     * Folds the same eight fields as equals with the multiply-by-31 scheme, so equal groups hash
     * equally; no null guards are needed because the constructor rejects nulls.
     */
    public int hashCode() {
        return (((((((((((((Long.hashCode(this.groupId) * 31) + this.name.hashCode()) * 31) + this.groupType) * 31) + this.extraInfo.hashCode()) * 31) + this.contentIds.hashCode()) * 31) + this.conditionalContentIds.hashCode()) * 31) + this.usergroupIds.hashCode()) * 31) + this.beacons.hashCode();
    }

    public String toString() {
        return "DownloadGroup(groupId=" + this.groupId + ", name=" + this.name + ", groupType=" + this.groupType + ", extraInfo=" + this.extraInfo + ", contentIds=" + this.contentIds + ", conditionalContentIds=" + this.conditionalContentIds + ", usergroupIds=" + this.usergroupIds + ", beacons=" + this.beacons + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null both for a null argument and when anything below throws; only the second
         * case prints a stack trace.
         */
        public final DownloadGroup parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                List<String> beaconList = new ArrayList<>();
                // A missing "beacons" key and an explicit JSON null both leave the list empty,
                // while a value that is present but not an array makes getJSONArray throw and
                // fails the whole parse.
                if (!json.isNull("beacons")) {
                    JSONArray jsonArray = json.getJSONArray("beacons");
                    Intrinsics.checkNotNull(jsonArray);
                    // For an empty array lastIndex is -1, so the range 0..-1 is empty and nothing
                    // is added; for three elements the loop visits 0, 1 and 2.
                    int lastIndex = jsonArray.length() - 1;
                    Iterable<Integer> indices = new IntRange(0, lastIndex);
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        // The iterator of an IntRange is an IntIterator, which is why this cast
                        // holds; nextInt yields the index as a primitive.
                        String beacon = jsonArray.getString(((IntIterator) iterator).nextInt());
                        Intrinsics.checkNotNullExpressionValue(beacon, "beaconsArray.getString(it)");
                        beaconList.add(beacon);
                    }
                }
                // the static helpers fall back to the field's default value
                JsonFields.Companion jsonFields = JsonFields.Companion;
                long groupId = JsonFields.Companion.getLongDefault(jsonFields, json, "group_id", 0L, 4, null);
                String name = JsonFields.Companion.getStringDefault(jsonFields, json, "name", null, 4, null);
                // The name and the four text fields go straight into the constructor, so a null
                // from getStringDefault throws there and is caught below.
                return new DownloadGroup(groupId, name, JsonFields.Companion.getIntDefault(jsonFields, json, "group_type", 0, 4, null), JsonFields.Companion.getStringDefault(jsonFields, json, "extra_info", null, 4, null), JsonFields.Companion.getStringDefault(jsonFields, json, "content_ids", null, 4, null), JsonFields.Companion.getStringDefault(jsonFields, json, "conditional_content_ids", null, 4, null), JsonFields.Companion.getStringDefault(jsonFields, json, "usergroup_ids", null, 4, null), beaconList);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
