/*
 * Holds one geofence record with an id, name, latitude, longitude, altitude, radius and groups
 * string, and gives it value equality. The nested Parser is exposed as one static instance. It
 * reads each field by key from a JSONObject through JsonFields and hands them to the constructor,
 * which rejects a null name or groups. Any exception while reading, including that null check, is
 * printed and turned into a null result.
 */
package app.beacon;

import app.http.JsonFields;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Geofence {
   /**
    * The only Parser instance this file creates, built in the static initializer.
    */
   public static final Parser parser;
   private final double altitude;
   private final long geofenceId;
   private final String groups;
   private final double latitude;
   private final double longitude;
   private final String name;
   private final double radius;

   /**
    * Only name and groups are null-checked; coordinates and radius are stored as given, with no
    * range check.
    */
   public Geofence(long geofenceId, String name, double latitude, double longitude, double altitude, double radius, String groups) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(groups, "groups");
      this.geofenceId = geofenceId;
      this.name = name;
      this.latitude = latitude;
      this.longitude = longitude;
      this.altitude = altitude;
      this.radius = radius;
      this.groups = groups;
   }

   public final double getAltitude() {
      return this.altitude;
   }

   public final long getGeofenceId() {
      return this.geofenceId;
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

   public final String getName() {
      return this.name;
   }

   public final double getRadius() {
      return this.radius;
   }

   @Override
   public boolean equals(Object other) {
      // Identity returns true at once, and any non-Geofence, including null, returns false;
      // otherwise all seven fields must match, with geofenceId tested first.
      if (this != other) {
         if (other instanceof Geofence) {
            Geofence geofence = (Geofence)other;
            if (this.geofenceId != geofence.geofenceId) {
               return false;
            }

            if (!Intrinsics.areEqual(this.name, geofence.name)) {
               return false;
            }

            if (!Intrinsics.areEqual(Double.valueOf(this.latitude), geofence.latitude)) {
               return false;
            }

            if (!Intrinsics.areEqual(Double.valueOf(this.longitude), geofence.longitude)) {
               return false;
            }

            if (!Intrinsics.areEqual(Double.valueOf(this.altitude), geofence.altitude)) {
               return false;
            }

            if (!Intrinsics.areEqual(Double.valueOf(this.radius), geofence.radius)) {
               return false;
            }

            if (!Intrinsics.areEqual(this.groups, geofence.groups)) {
               return false;
            }

            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Folds the seven fields in equals order with multiplier 31; for three fields hashing to 1,
      // 2 and 3 the fold is (1*31+2)*31+3 = 1026. Overflow wraps silently.
      return (((((Long.hashCode(this.geofenceId) * 31 + this.name.hashCode()) * 31 + Double.hashCode(this.latitude)) * 31 + Double.hashCode(this.longitude)) * 31 + Double.hashCode(this.altitude)) * 31 + Double.hashCode(this.radius)) * 31 + this.groups.hashCode();
   }

   @Override
   public String toString() {
      return "Geofence(geofenceId=" + this.geofenceId + ", name=" + this.name + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", altitude=" + this.altitude + ", radius=" + this.radius + ", groups=" + this.groups + ')';
   }

   static {
      // Runs once at class initialisation; the null marker only selects the forwarding
      // constructor.
      parser = new Parser(null);
   }

   public static final class Parser {
      private Parser() {
      }

      public final Geofence parse(JSONObject object) {
         // Null input returns null without entering the try block.
         if (object == null) {
            return null;
         } else {
            try {
               // If the string reader yields null for name or groups, the constructor throws, and
               // the catch returns null instead of a partial Geofence.
               return new Geofence(JsonFields.Companion.getLong$default(JsonFields.Companion, object, "geofence_id", 0L, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "name", null, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "latitude", 0.0D, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "longitude", 0.0D, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "altitude", 0.0D, 4, null), JsonFields.Companion.getDouble$default(JsonFields.Companion, object, "radius", 0.0D, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "groups", null, 4, null));
            } catch (Exception e) {
               // Writes the stack trace to standard error before returning null.
               e.printStackTrace();
               return null;
            }
         }
      }

      /**
       * Forwards to the private constructor; the marker is not used.
       */
      public Parser(DefaultConstructorMarker marker) {
         this();
      }
   }
}
