/*
 * Identifies a region by uuid, major and minor with value equality. It is parsed from a JSONObject
 * through one static Parser instance. The parser reads those three keys via JsonFields and returns
 * null on any exception, after printing its stack trace.
 */
package app.beacon;

import app.http.JsonFields;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Region {
   public static final Parser parser;
   private final int major;
   private final int minor;
   private final String uuid;

   /**
    * uuid must be non-null; major and minor are stored with no range check.
    */
   public Region(String uuid, int major, int minor) {
      Intrinsics.checkNotNullParameter(uuid, "uuid");
      this.uuid = uuid;
      this.major = major;
      this.minor = minor;
   }

   @Override
   public boolean equals(Object other) {
      // Identity returns true, a non-Region or null returns false, and otherwise uuid, major and
      // minor must all match.
      if (this != other) {
         if (other instanceof Region) {
            Region region = (Region)other;
            if (!Intrinsics.areEqual(this.uuid, region.uuid)) {
               return false;
            }

            if (this.major != region.major) {
               return false;
            }

            if (this.minor != region.minor) {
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
      // For a uuid hashing to 10 with major 1 and minor 2: (10*31+1)*31+2 = 9643.
      return (this.uuid.hashCode() * 31 + this.major) * 31 + this.minor;
   }

   @Override
   public String toString() {
      return "Region(uuid=" + this.uuid + ", major=" + this.major + ", minor=" + this.minor + ')';
   }

   static {
      // Runs once at class initialisation; the null marker only selects the forwarding
      // constructor.
      parser = new Parser(null);
   }

   public static final class Parser {
      private Parser() {
      }

      public final Region parse(JSONObject object) {
         if (object == null) {
            return null;
         } else {
            try {
               // A null uuid from the string reader trips the constructor's null check, and the
               // catch turns it into a null result.
               return new Region(JsonFields.Companion.getString$default(JsonFields.Companion, object, "uuid", null, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "major", 0, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, object, "minor", 0, 4, null));
            } catch (Exception e) {
               e.printStackTrace();
               return null;
            }
         }
      }

      public Parser(DefaultConstructorMarker marker) {
         this();
      }
   }
}
