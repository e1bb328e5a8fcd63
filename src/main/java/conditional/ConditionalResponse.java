/*
 * Wraps a conditional-content reply. Companion.parse is the entry point and hands the data object
 * to ConditionalData.parse, so one call yields the whole tree.
 */
package conditional;

import org.json.JSONObject;

/**
 * The conditional-content reply: status, message and its data object.
 */
public final class ConditionalResponse {
    public static final Companion Companion = new Companion();

    private final String status;
    private final String message;
    private final ConditionalData data;

    public ConditionalResponse(String status, String message, ConditionalData data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getMessage() {
        return this.message;
    }

    public final ConditionalData getData() {
        return this.data;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Null for no reply or one without a status; data is null when the reply has none. */
        public final ConditionalResponse parse(JSONObject json) {
            // status is the only key required. message reads as "" when absent, and a data value
            // that is missing or not an object gives null data.
            if (json == null || !json.has("status")) {
                return null;
            }
            return new ConditionalResponse(json.optString("status"), json.optString("message"), ConditionalData.parse(json.optJSONObject("data")));
        }
    }
}
