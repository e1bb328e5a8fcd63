/*
 * Holds the status and message of a device-token reply. fromJson parses one and returns null when
 * the reply is absent or has no status.
 */
package token;

import org.json.JSONObject;

/**
 * The device-token reply: only its status and message are read.
 */
public final class TokenResponse {
    public static final Companion companion = new Companion();

    private final String status;
    private final String message;

    public TokenResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getMessage() {
        return this.message;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Null for no reply or one without a status. */
        public final TokenResponse fromJson(JSONObject json) {
            if (json == null || !json.has("status")) {
                return null;
            }
            // optString turns a missing message into an empty string, so only the status is
            // required. A non-string status is stored in its string form.
            return new TokenResponse(json.optString("status"), json.optString("message"));
        }
    }
}
