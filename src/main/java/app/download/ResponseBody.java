/*
 * Wraps a response envelope: a required status string, an optional message and an optional
 * ResponseData payload. Companion.parse reads status and message through JsonFields and passes the
 * "data" object to ResponseData.Companion.parse. Any exception yields null without printing
 * anything.
 */
package app.download;

import app.http.JsonFields;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResponseBody {
    public static final Companion Companion = new Companion(null);
    private final ResponseData data;
    private final String message;
    private final String status;

    /**
     * Only status is null-checked; message and data may be null, and equals and hashCode both
     * allow for that.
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

    public int hashCode() {
        int statusHash = this.status.hashCode() * 31;
        String messageText = this.message;
        // A null message or null data contributes 0, so two bodies with the same status and
        // neither message nor data hash the same.
        int combined = (statusHash + (messageText == null ? 0 : messageText.hashCode())) * 31;
        ResponseData responseData = this.data;
        return combined + (responseData != null ? responseData.hashCode() : 0);
    }

    public String toString() {
        return "ResponseBody(status=" + this.status + ", message=" + this.message + ", data=" + this.data + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ResponseBody parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                JsonFields.Companion jsonFields = JsonFields.Companion;
                // getJSONObject throws when "data" is absent or not an object, so such a response
                // parses to null rather than to a body with null data; a null status from
                // getStringDefault likewise throws in the constructor.
                return new ResponseBody(JsonFields.Companion.getStringDefault(jsonFields, json, "status", null, 4, null), JsonFields.Companion.getStringDefault(jsonFields, json, "message", null, 4, null), ResponseData.Companion.parse(json.getJSONObject("data")));
            } catch (Exception unused) {
                return null;
            }
        }
    }
}
