/*
 * Wraps a server reply as a status string, an optional message and an optional ResponseData
 * payload, with value equality. Its Parser is held as one static instance. It reads status and
 * message via JsonFields and hands the "data" object, or null, to ResponseData.PARSER. Any
 * exception along the way returns null without printing anything, unlike the other parsers in this
 * package.
 */
package app.beacon;

import app.http.JsonFields;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ResponseBody {
   public static final Parser parser;
   private final ResponseData data;
   private final String message;
   private final String status;

   /**
    * Only status is null-checked; message and data may be null, and equals and hashCode both allow
    * for that.
    */
   public ResponseBody(String status, String message, ResponseData data) {
      Intrinsics.checkNotNullParameter(status, "status");
      this.status = status;
      this.message = message;
      this.data = data;
   }

   public final ResponseData getData() {
      return this.data;
   }

   public final String getMessage() {
      return this.message;
   }

   public final String getStatus() {
      return this.status;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ResponseBody) {
            ResponseBody body = (ResponseBody)other;
            if (!Intrinsics.areEqual(this.status, body.status)) {
               return false;
            }

            if (!Intrinsics.areEqual(this.message, body.message)) {
               return false;
            }

            if (!Intrinsics.areEqual(this.data, body.data)) {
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
      // A null message or data adds 0; for example, a status hash of 3 with both null gives
      // (3*31+0)*31+0 = 2883.
      return (this.status.hashCode() * 31 + (this.message == null ? 0 : this.message.hashCode())) * 31 + (this.data == null ? 0 : this.data.hashCode());
   }

   @Override
   public String toString() {
      return "ResponseBody(status=" + this.status + ", message=" + this.message + ", data=" + this.data + ')';
   }

   static {
      parser = new Parser(null);
   }

   public static final class Parser {
      private Parser() {
      }

      public final ResponseBody parse(JSONObject object) {
         // Null input returns null before any field is read.
         if (object == null) {
            return null;
         } else {
            try {
               // A missing or JSON-null "data" (an error reply) gives a body with null data; a
               // "data" that is not an object makes getJSONObject throw, and the body parses to null.
               return new ResponseBody(JsonFields.Companion.getString$default(JsonFields.Companion, object, "status", null, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, object, "message", null, 4, null), ResponseData.PARSER.parse(object.isNull("data") ? null : object.getJSONObject("data")));
            } catch (Exception e) {
               // The exception is dropped silently, so the caller sees the same null as for a null
               // input and gets no trace of the cause.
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
