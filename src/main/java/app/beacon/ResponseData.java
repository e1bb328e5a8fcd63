/*
 * Holds one settings response: six numbers (range, interval, a distance threshold, two mask values
 * and location digits), an attribute string, holiday strings, and lists of regions, beacons,
 * geofences, groups, user groups and contents. Parser.parse is the way in. It reads each list from
 * its own JSON key in two passes: first it collects the raw elements by index, then it hands each
 * one to that type's parser and keeps only the non-null results. Scalars come from the JsonFields
 * helpers. Any exception during parsing discards everything and yields null, so a caller gets
 * either a complete object or nothing; equals, hashCode and toString cover all fourteen final
 * fields.
 */
package app.beacon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.JsonFields;
import app.message.model.Content;
import app.message.model.Group;
import app.message.model.UserGroup;

/**
 * A plain value holder: the accessors return the very list instances the constructor received, so
 * the class itself makes no copies.
 */
public final class ResponseData {

    /**
     * A single shared parser; it holds no state, and the null marker only selects the public
     * constructor.
     */
    public static final Parser PARSER = new Parser(null);

    /**
     * Raw text of the attribute_params key; the constructor's null check means it is never null
     * once an instance exists.
     */
    private final String attributeParams;

    private final List<Beacon> beacons;

    private final List<Geofence> geofences;

    private final List<Group> groups;

    private final List<Content> contents;

    /**
     * Holiday entries as strings, kept in the order they appear in the JSON array.
     */
    private final List<String> holiday;

    private final List<Region> regions;

    private final List<UserGroup> usergroups;
    private final int interval;
    private final int locationDigits;
    private final int maskBeaconId;
    private final int maskRssi;
    private final int range;
    /**
     * The only floating-point field, which is why equals and hashCode treat it with Double
     * semantics rather than ==.
     */
    private final double locationDistanceThreshold;

    /**
     * The null checks on the string and list parameters throw before any field is assigned; the
     * int and double parameters need no check.
     */
    public ResponseData(int range, int interval, double locationDistanceThreshold, int maskBeaconId, int maskRssi, int locationDigits, String attributeParams, List<String> holiday, List<Region> regions, List<Beacon> beacons, List<Geofence> geofences, List<Group> groups, List<UserGroup> usergroups, List<Content> contents) {
        Intrinsics.checkNotNullParameter(attributeParams, "attributeParams");
        Intrinsics.checkNotNullParameter(holiday, "holiday");
        Intrinsics.checkNotNullParameter(regions, "regions");
        Intrinsics.checkNotNullParameter(beacons, "beacons");
        Intrinsics.checkNotNullParameter(geofences, "geofences");
        Intrinsics.checkNotNullParameter(groups, "groups");
        Intrinsics.checkNotNullParameter(usergroups, "usergroups");
        Intrinsics.checkNotNullParameter(contents, "contents");
        this.range = range;
        this.interval = interval;
        this.locationDistanceThreshold = locationDistanceThreshold;
        this.maskBeaconId = maskBeaconId;
        this.maskRssi = maskRssi;
        this.locationDigits = locationDigits;
        this.attributeParams = attributeParams;
        this.holiday = holiday;
        this.regions = regions;
        this.beacons = beacons;
        this.geofences = geofences;
        this.groups = groups;
        this.usergroups = usergroups;
        this.contents = contents;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseData)) {
            return false;
        }
        ResponseData responseData = (ResponseData) obj;
        // The double is compared through boxed Double.equals, so NaN equals NaN while 0.0 and -0.0
        // differ, which matches Double.hashCode. The regions field is read directly because it has
        // no accessor.
        return range() == responseData.range()
                && interval() == responseData.interval()
                && Intrinsics.areEqual((Object) locationDistanceThreshold(), (Object) responseData.locationDistanceThreshold())
                && maskBeaconId() == responseData.maskBeaconId()
                && maskRssi() == responseData.maskRssi()
                && locationDigits() == responseData.locationDigits()
                && Intrinsics.areEqual(attributeParams(), responseData.attributeParams())
                && Intrinsics.areEqual(holiday(), responseData.holiday())
                && Intrinsics.areEqual(regions, responseData.regions)
                && Intrinsics.areEqual(beacons(), responseData.beacons())
                && Intrinsics.areEqual(geofences(), responseData.geofences())
                && Intrinsics.areEqual(groups(), responseData.groups())
                && Intrinsics.areEqual(usergroups(), responseData.usergroups())
                && Intrinsics.areEqual(contents(), responseData.contents());
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold in field order: each step is previous * 31 + next field's
        // hash. For example, range 1 and interval 2 give 1 * 31 + 2 = 33 before the threshold's
        // hash is folded in, so field order changes the result.
        return (((((((((((((((((((((((((range() * 31) + interval()) * 31) + Double.hashCode(locationDistanceThreshold())) * 31) + maskBeaconId()) * 31) + maskRssi()) * 31) + locationDigits()) * 31) + attributeParams().hashCode()) * 31) + holiday().hashCode()) * 31) + regions.hashCode()) * 31) + beacons().hashCode()) * 31) + geofences().hashCode()) * 31) + groups().hashCode()) * 31) + usergroups().hashCode()) * 31) + contents().hashCode();
    }

    public final double locationDistanceThreshold() {
        return this.locationDistanceThreshold;
    }

    public final int maskBeaconId() {
        return this.maskBeaconId;
    }

    public final int maskRssi() {
        return this.maskRssi;
    }

    public final int range() {
        return this.range;
    }

    public final List<UserGroup> usergroups() {
        return this.usergroups;
    }

    public final int interval() {
        return this.interval;
    }

    public final int locationDigits() {
        return this.locationDigits;
    }

    public final String attributeParams() {
        return this.attributeParams;
    }

    public final List<String> holiday() {
        return this.holiday;
    }

    public final List<Beacon> beacons() {
        return this.beacons;
    }

    public final List<Geofence> geofences() {
        return this.geofences;
    }

    public final List<Group> groups() {
        return this.groups;
    }

    public final List<Content> contents() {
        return this.contents;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so the output grows with element count.
        return "ResponseData(range=" + range() + ", interval=" + interval() + ", locationDistanceThreshold=" + locationDistanceThreshold() + ", maskBeaconId=" + maskBeaconId() + ", maskRssi=" + maskRssi() + ", locationDigits=" + locationDigits() + ", attributeParams=" + attributeParams() + ", holiday=" + holiday() + ", regions=" + regions + ", beacons=" + beacons() + ", geofences=" + geofences() + ", groups=" + groups() + ", usergroups=" + usergroups() + ", contents=" + contents() + ')';
    }

    public static final class Parser {
        private Parser() {
        }

        public Parser(DefaultConstructorMarker marker) {
            this();
        }

        /** Builds the response from its JSON form; returns null when the JSON cannot be read. */
        public final ResponseData parse(JSONObject json) {
            // A null input returns null quietly, unlike the failures inside the try, which also
            // print a stack trace.
            if (json == null) {
                return null;
            }
            // Everything below sits in one try: a wrong JSON type, an exception from an element
            // parser or the constructor's null check all end in the catch, so no partly built
            // response escapes.
            try {
                List regions = new ArrayList();
                // isNull is true both for a missing key and for an explicit JSON null, and either
                // gives an empty list; a key holding a non-array value makes getJSONArray throw,
                // and the whole parse then returns null.
                if (!json.isNull("regions")) {
                    JSONArray regionArray = json.getJSONArray("regions");
                    Intrinsics.checkNotNull(regionArray);
                    // Inclusive index range: length 3 gives 0, 1, 2, and length 0 gives 0..-1,
                    // which is empty, so the loop below never runs.
                    IntRange regionIndices = new IntRange(0, regionArray.length() - 1);
                    // IntRange is an Iterable but not a Collection, so the initial capacity falls
                    // back to the default of 10 whatever the array length.
                    ArrayList regionObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(regionIndices, 10));
                    Iterator regionIterator = regionIndices.iterator();
                    while (regionIterator.hasNext()) {
                        // getJSONObject throws when an element is not an object, for instance a
                        // bare number, which aborts the entire parse rather than skipping that
                        // entry.
                        regionObjects.add(regionArray.getJSONObject(((IntIterator) regionIterator).nextInt()));
                    }
                    for (JSONObject regionObject : (ArrayList<JSONObject>) regionObjects) {
                        // A null from Region's parser drops only that element: three objects with
                        // one rejected leave two regions, and nothing is logged.
                        Region region = Region.parser.parse(regionObject);
                        if (region != null) {
                            regions.add(region);
                        }
                    }
                }
                // Same two-pass pattern as regions; a failure in this or any later list still
                // discards the regions already built, because nothing is returned until the end.
                List beacons = new ArrayList();
                if (!json.isNull("beacons")) {
                    JSONArray beaconArray = json.getJSONArray("beacons");
                    Intrinsics.checkNotNull(beaconArray);
                    IntRange beaconIndices = new IntRange(0, beaconArray.length() - 1);
                    ArrayList beaconObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(beaconIndices, 10));
                    Iterator beaconIterator = beaconIndices.iterator();
                    while (beaconIterator.hasNext()) {
                        beaconObjects.add(beaconArray.getJSONObject(((IntIterator) beaconIterator).nextInt()));
                    }
                    for (JSONObject beaconObject : (ArrayList<JSONObject>) beaconObjects) {
                        Beacon beacon = Beacon.parser.parse(beaconObject);
                        if (beacon != null) {
                            beacons.add(beacon);
                        }
                    }
                }
                ArrayList geofences = new ArrayList();
                if (!json.isNull("geofences")) {
                    JSONArray geofenceArray = json.getJSONArray("geofences");
                    Intrinsics.checkNotNull(geofenceArray);
                    IntRange geofenceIndices = new IntRange(0, geofenceArray.length() - 1);
                    ArrayList geofenceObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(geofenceIndices, 10));
                    Iterator geofenceIterator = geofenceIndices.iterator();
                    while (geofenceIterator.hasNext()) {
                        geofenceObjects.add(geofenceArray.getJSONObject(((IntIterator) geofenceIterator).nextInt()));
                    }
                    for (JSONObject geofenceObject : (ArrayList<JSONObject>) geofenceObjects) {
                        Geofence geofence = Geofence.parser.parse(geofenceObject);
                        if (geofence != null) {
                            geofences.add(geofence);
                        }
                    }
                }
                List contents = new ArrayList();
                if (!json.isNull("contents")) {
                    JSONArray contentArray = json.getJSONArray("contents");
                    Intrinsics.checkNotNull(contentArray);
                    IntRange contentIndices = new IntRange(0, contentArray.length() - 1);
                    ArrayList contentObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(contentIndices, 10));
                    Iterator contentIterator = contentIndices.iterator();
                    while (contentIterator.hasNext()) {
                        contentObjects.add(contentArray.getJSONObject(((IntIterator) contentIterator).nextInt()));
                    }
                    for (JSONObject contentObject : (ArrayList<JSONObject>) contentObjects) {
                        // Contents use fromJson instead of parse, but the rule is the same: a null
                        // result is skipped.
                        Content content = Content.companion.fromJson(contentObject);
                        if (content != null) {
                            contents.add(content);
                        }
                    }
                }
                List usergroups = new ArrayList();
                if (!json.isNull("usergroups")) {
                    JSONArray usergroupArray = json.getJSONArray("usergroups");
                    Intrinsics.checkNotNull(usergroupArray);
                    IntRange usergroupIndices = new IntRange(0, usergroupArray.length() - 1);
                    ArrayList usergroupObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(usergroupIndices, 10));
                    Iterator usergroupIterator = usergroupIndices.iterator();
                    while (usergroupIterator.hasNext()) {
                        usergroupObjects.add(usergroupArray.getJSONObject(((IntIterator) usergroupIterator).nextInt()));
                    }
                    for (JSONObject usergroupObject : (ArrayList<JSONObject>) usergroupObjects) {
                        // User groups go through UserGroup's companion parser, and null results
                        // are skipped like the others.
                        UserGroup usergroup = UserGroup.companion.parse(usergroupObject);
                        if (usergroup != null) {
                            usergroups.add(usergroup);
                        }
                    }
                }
                List groups = new ArrayList();
                if (!json.isNull("groups")) {
                    JSONArray groupArray = json.getJSONArray("groups");
                    Intrinsics.checkNotNull(groupArray);
                    IntRange groupIndices = new IntRange(0, groupArray.length() - 1);
                    ArrayList groupObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(groupIndices, 10));
                    Iterator groupIterator = groupIndices.iterator();
                    while (groupIterator.hasNext()) {
                        groupObjects.add(groupArray.getJSONObject(((IntIterator) groupIterator).nextInt()));
                    }
                    for (JSONObject groupObject : (ArrayList<JSONObject>) groupObjects) {
                        // Groups are parsed after user groups, but each list reads only its own
                        // key, so this order has no effect on the values produced.
                        Group group = Group.companion.fromJson(groupObject);
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                }
                // Holiday elements have no element parser, so no entry is dropped; each is read
                // with getString and appended in index order.
                List holidays = new ArrayList();
                if (!json.isNull("holiday")) {
                    JSONArray holidayArray = json.getJSONArray("holiday");
                    Intrinsics.checkNotNull(holidayArray);
                    IntRange holidayIndices = new IntRange(0, holidayArray.length() - 1);
                    ArrayList holidayStrings = new ArrayList(CollectionsKt.collectionSizeOrDefault(holidayIndices, 10));
                    Iterator holidayIterator = holidayIndices.iterator();
                    while (holidayIterator.hasNext()) {
                        holidayStrings.add(holidayArray.getString(((IntIterator) holidayIterator).nextInt()));
                    }
                    for (String holidayString : (ArrayList<String>) holidayStrings) {
                        Intrinsics.checkNotNullExpressionValue(holidayString, "holidayString");
                        holidays.add(holidayString);
                    }
                }
                // Scalars are read only after every list has parsed, so a list failure stops the
                // parse before any scalar lookup.
                JsonFields.Companion jsonFields = JsonFields.Companion;
                // The 4 and null follow Kotlin's default-argument convention: bit 4 marks the
                // third argument as defaulted, so a missing key falls back to JsonFields' own
                // declared default, not necessarily the 0, 0.0 or null written here. If
                // attribute_params comes back null, the constructor check throws and the catch
                // returns null.
                return new ResponseData(
                        JsonFields.Companion.getInt$default(jsonFields, json, "range", 0, 4, null),
                        JsonFields.Companion.getInt$default(jsonFields, json, "interval", 0, 4, null),
                        JsonFields.Companion.getDouble$default(jsonFields, json, "location_distance_threshold", 0.0d, 4, null),
                        JsonFields.Companion.getInt$default(jsonFields, json, "mask_beacon_id", 0, 4, null),
                        JsonFields.Companion.getInt$default(jsonFields, json, "mask_rssi", 0, 4, null),
                        JsonFields.Companion.getInt$default(jsonFields, json, "location_digits", 0, 4, null),
                        JsonFields.Companion.getString$default(jsonFields, json, "attribute_params", null, 4, null),
                        holidays, regions, beacons, geofences, groups, usergroups, contents);
            } catch (Exception e) {
                // The trace goes to standard error and the caller only sees null, so it must treat
                // null as an unreadable response.
                e.printStackTrace();
                return null;
            }
        }
    }
}
