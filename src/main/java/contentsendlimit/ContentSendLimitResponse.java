/*
 * Companion.parse turns a JSON reply into an immutable response and hands the data object to
 * ContentSendLimitData.parse. The instance only returns the three values it was given.
 */
package contentsendlimit;

import org.json.JSONObject;

/**
 * The send-limit reply: its status (read as the code), message and data object.
 */
public final class ContentSendLimitResponse {
    public static final Companion Companion = new Companion();

    /**
     * Read with optString, so a numeric status arrives here as its string form.
     */
    private final String code;
    private final String message;
    private final ContentSendLimitData data;

    public ContentSendLimitResponse(String code, String message, ContentSendLimitData data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final ContentSendLimitData getData() {
        return this.data;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Null for no reply or one without a status. */
        public final ContentSendLimitResponse parse(JSONObject json) {
            if (json == null || !json.has("status")) {
                return null;
            }
            // A missing message becomes an empty string. A missing or non-object data gives null
            // data, so callers must check getData before reading items.
            return new ContentSendLimitResponse(json.optString("status"), json.optString("message"), ContentSendLimitData.parse(json.optJSONObject("data")));
        }
    }
}
