/*
 * Holds one beacon record read from a JSON object and gives it value equality over all nineteen
 * fields. The nested Parser is reached through the one shared static instance. It first turns a
 * present, non-null "attributes" object into an InstallAttribute. It then reads every other field
 * by key through JsonFields and passes them in order to the constructor, which rejects null for
 * the required strings. Every field is final and set once, in the constructor.
 */
package app.beacon;

import app.http.JsonFields;
import app.message.model.InstallAttribute;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Beacon {
   /**
    * The only Parser instance this file creates, built once in the static initializer below.
    */
   public static final Parser parser;
   private final long beaconId;
   private final double altitude;
   /**
    * Read from the same "attributes" key as the attributes field, but through the string reader;
    * it must be non-null.
    */
   private final String attributesJson;
   /**
    * Null when the JSON has no "attributes" entry or holds JSON null there; this is the one
    * reference field the constructor does not null-check.
    */
   private final InstallAttribute attributes;
   private final double horizontalAccuracy;
   private final String groups;
   private final double latitude;
   /**
    * Like isTargetbeacon and isPopupNg, this int flag is stored exactly as read, with no range
    * check.
    */
   private final int isVariable;
   private final double longitude;
   private final int major;
   private final int minor;
   private final String name;
   private final String uuid;
   private final long wildcardId;
   private final int priority;
   private final int isTargetbeacon;
   private final int proximity;
   private final String address;
   private final int isPopupNg;

   /**
    * Checks name, uuid, address, groups and attributesJson before any assignment, throwing
    * NullPointerException that names the parameter; attributes may be null, and numeric values are
    * stored unchecked.
    */
   public Beacon(long beaconId, String name, String uuid, int major, int minor, String address, long wildcardId, int priority, int isTargetbeacon, double longitude, double latitude, double altitude, int proximity, double horizontalAccuracy, int isPopupNg, String groups, int isVariable, InstallAttribute attributes, String attributesJson) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(uuid, "uuid");
      Intrinsics.checkNotNullParameter(address, "address");
      Intrinsics.checkNotNullParameter(groups, "groups");
      Intrinsics.checkNotNullParameter(attributesJson, "attributesJson");
      this.beaconId = beaconId;
      this.name = name;
      this.uuid = uuid;
      this.major = major;
      this.minor = minor;
      this.address = address;
      this.wildcardId = wildcardId;
      this.priority = priority;
      this.isTargetbeacon = isTargetbeacon;
      this.longitude = longitude;
      this.latitude = latitude;
      this.altitude = altitude;
      this.proximity = proximity;
      this.horizontalAccuracy = horizontalAccuracy;
      this.isPopupNg = isPopupNg;
      this.groups = groups;
      this.isVariable = isVariable;
      this.attributes = attributes;
      this.attributesJson = attributesJson;
   }

   public final String getAddress() {
      return this.address;
   }

   public final double getAltitude() {
      return this.altitude;
   }

   public final String getAttributesJson() {
      return this.attributesJson;
   }

   public final long getBeaconId() {
      return this.beaconId;
   }

   public final String getGroups() {
      return this.groups;
   }

   public final double getLatitude() {
      return this.latitude;
   }

   public final double getLongitude() {
      return this.longitude;
   }

   public final int getMajor() {
      return this.major;
   }

   public final int getMinor() {
      return this.minor;
   }

   public final String getName() {
      return this.name;
   }

   public final int getPriority() {
      return this.priority;
   }

   public final int getProximity() {
      return this.proximity;
   }

   public final String getUuid() {
      return this.uuid;
   }

   public final long getWildcardId() {
      return this.wildcardId;
   }

   /**
    * Returns the raw int rather than a boolean, so any nonzero value comes back as read.
    */
   public final int isPopupNg() {
      return this.isPopupNg;
   }

   public final int isTargetbeacon() {
      return this.isTargetbeacon;
   }

   @Override
   public boolean equals(Object other) {
      // Identity returns true at once, and a non-Beacon, including null, returns false. Otherwise
      // every field must match, with beaconId tested first, so beacons with differing ids stop at
      // the first test.
      if (this != other) {
         if (other instanceof Beacon) {
            Beacon beacon = (Beacon)other;
            if (this.beaconId == beacon.beaconId) {
               if (!Intrinsics.areEqual(this.name, beacon.name)) {
                  return false;
               }

               if (!Intrinsics.areEqual(this.uuid, beacon.uuid)) {
                  return false;
               }

               if (this.major != beacon.major) {
                  return false;
               }

               if (this.minor != beacon.minor) {
                  return false;
               }

               if (!Intrinsics.areEqual(this.address, beacon.address)) {
                  return false;
               }

               if (this.wildcardId != beacon.wildcardId) {
                  return false;
               }

               if (this.priority != beacon.priority) {
                  return false;
               }

               if (this.isTargetbeacon != beacon.isTargetbeacon) {
                  return false;
               }

               if (!Intrinsics.areEqual(Double.valueOf(this.longitude), beacon.longitude)) {
                  return false;
               }

               if (!Intrinsics.areEqual(Double.valueOf(this.latitude), beacon.latitude)) {
                  return false;
               }

               if (!Intrinsics.areEqual(Double.valueOf(this.altitude), beacon.altitude)) {
                  return false;
               }

               if (this.proximity != beacon.proximity) {
                  return false;
               }

               if (!Intrinsics.areEqual(Double.valueOf(this.horizontalAccuracy), beacon.horizontalAccuracy)) {
                  return false;
               }

               if (this.isPopupNg != beacon.isPopupNg) {
                  return false;
               }

               if (!Intrinsics.areEqual(this.groups, beacon.groups)) {
                  return false;
               }

               if (this.isVariable != beacon.isVariable) {
                  return false;
               }

               // attributes may be null on either side; Intrinsics.areEqual treats two nulls as
               // equal and otherwise calls equals on the left value.
               if (!Intrinsics.areEqual(this.attributes, beacon.attributes)) {
                  return false;
               }

               if (!Intrinsics.areEqual(this.attributesJson, beacon.attributesJson)) {
                  return false;
               }

               return true;
            }

            return false;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Folds the same nineteen fields, in the order equals checks them, using multiplier 31; int
      // overflow wraps silently and a null attributes adds 0. Example for the first two terms: an
      // id hash of 5 and a name hash of 7 give 5*31+7 = 162 before uuid is mixed in.
      return (((((((((((((((((Long.hashCode(this.beaconId) * 31 + this.name.hashCode()) * 31 + this.uuid.hashCode()) * 31 + this.major) * 31 + this.minor) * 31 + this.address.hashCode()) * 31 + Long.hashCode(this.wildcardId)) * 31 + this.priority) * 31 + this.isTargetbeacon) * 31 + Double.hashCode(this.longitude)) * 31 + Double.hashCode(this.latitude)) * 31 + Double.hashCode(this.altitude)) * 31 + this.proximity) * 31 + Double.hashCode(this.horizontalAccuracy)) * 31 + this.isPopupNg) * 31 + this.groups.hashCode()) * 31 + this.isVariable) * 31 + (this.attributes == null ? 0 : this.attributes.hashCode())) * 31 + this.attributesJson.hashCode();
   }

   @Override
   public String toString() {
      // Prints every field in constructor order; a null attributes appears as "null" through
      // string concatenation.
      return "Beacon(beaconId=" + this.beaconId + ", name=" + this.name + ", uuid=" + this.uuid + ", major=" + this.major + ", minor=" + this.minor + ", address=" + this.address + ", wildcardId=" + this.wildcardId + ", priority=" + this.priority + ", isTargetbeacon=" + this.isTargetbeacon + ", longitude=" + this.longitude + ", latitude=" + this.latitude + ", altitude=" + this.altitude + ", proximity=" + this.proximity + ", horizontalAccuracy=" + this.horizontalAccuracy + ", isPopupNg=" + this.isPopupNg + ", groups=" + this.groups + ", isVariable=" + this.isVariable + ", attributes=" + this.attributes + ", attributesJson=" + this.attributesJson + ')';
   }

   static {
      // Runs once at class initialisation; the null argument only selects the public constructor
      // that forwards to the private one.
      parser = new Parser(null);
   }

   public static final class Parser {
      private Parser() {
      }

      // Any failure while reading the fields yields null.
      public final Beacon parse(JSONObject object) {
         // A null object returns null before the try block, so nothing is printed for it.
         if (object == null) {
            return null;
         } else {
            Beacon beacon;
            try {
               // isNull is true both for a missing key and for JSON null, so either leaves
               // attributes null; a value that is present but not an object makes getJSONObject
               // throw, and the catch below takes over.
               InstallAttribute attributes = !object.isNull("attributes") ? InstallAttribute.companion.fromJson(object.getJSONObject("attributes")) : null;
               // Reads every field by key, in constructor order; "attributes" is read twice, once
               // above as an object and here as a string. If the string reader yields null for
               // name, uuid, address, groups or attributes, the constructor's null check throws,
               // and the catch returns null rather than a partial Beacon.
               beacon = new Beacon(JsonFields.Companion.getLong$default(JsonFields.Companion, object, "beacon_id", 0L, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "name", null, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "uuid", null, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "major", 0, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "minor", 0, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "address", null, 4, null), JsonFields.Companion.getLong$default(JsonFields.Companion, object, "wildcard_id", 0L, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "priority", 0, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "is_targetbeacon", 0, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "longitude", 0.0D, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "latitude", 0.0D, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "altitude", 0.0D, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "proximity", 0, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "horizontal_accuracy", 0.0D, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "is_popup_ng", 0, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "groups", null, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "is_variable", 0, 4, null), attributes, JsonFields.Companion.getString$default(JsonFields.Companion, object, "attributes", null, 4, null));
            } catch (Exception e) {
               // Writes the stack trace to standard error before the record is discarded.
               e.printStackTrace();
               beacon = null;
            }

            return beacon;
         }
      }

      /**
       * Public route to the private constructor; the marker is not used and may be null, as the
       * static initializer passes it.
       */
      public Parser(DefaultConstructorMarker marker) {
         this();
      }
   }
}
