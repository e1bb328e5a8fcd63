/*
 * Holds the top-level reply of a request: a required status, an optional message and optional
 * parsed data. Factory.parse reads status and message through JsonFields and hands the "data"
 * object to ResponseData's parser. Any exception gives a null body without printing anything.
 */
package app.push;

import app.http.JsonFields;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ResponseBody {
    public static final Factory factory = new Factory(null);
    private final ResponseData data;
    private final String message;
    private final String status;

    /**
     * Only status is checked for null; message and data may be null.
     */
    public ResponseBody(String status, String message, ResponseData data) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseBody)) {
            return false;
        }
        ResponseBody responseBody = (ResponseBody) obj;
        if (!Intrinsics.areEqual(this.status, responseBody.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, responseBody.message)) {
            return false;
        }
        return Intrinsics.areEqual(this.data, responseBody.data);
    }

    @Override
    public int hashCode() {
        // Nullable fields hash as 0, so a body with status "a" and neither message nor data gives
        // (97 * 31 + 0) * 31 + 0 = 93217.
        int hashCode = this.status.hashCode() * 31;
        String message = this.message;
        int result = (hashCode + (message == null ? 0 : message.hashCode())) * 31;
        ResponseData data = this.data;
        return result + (data != null ? data.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ResponseBody(status=" + this.status + ", message=" + this.message + ", data=" + this.data + ')';
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Callers get null both for a null input and for any failure while parsing. Unlike the
         * other parsers here, it prints nothing on failure.
         */
        public final ResponseBody parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                // An absent or JSON-null "data" (an error reply) gives a body with null data;
                // getJSONObject throws when "data" is not an object, and such a response yields
                // null here. A null status also ends in null.
                return new ResponseBody(JsonFields.Companion.getString$default(JsonFields.Companion, json, "status", null, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, json, "message", null, 4, null), ResponseData.factory.parse(json.isNull("data") ? null : json.getJSONObject("data")));
            } catch (Exception unused) {
                // The exception is swallowed without logging, so the cause of a null body is not
                // visible.
                return null;
            }
        }
    }
}
