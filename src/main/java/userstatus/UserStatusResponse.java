/*
 * Builds the user-status reply by running the API-key reply parser for status, message and
 * settings, then adding the numeric user status read from data.status. Only parse combines the
 * two. The getters just return what parse read.
 */
package userstatus;

import app.api.ResponseBody;

import org.json.JSONObject;

import policy.SdkPolicy;

/**
 * The user-status reply: its status (read as the result), message, and the user status with the
 * SDK settings (the API-key reply's settings, under the same keys).
 */
public final class UserStatusResponse {
    public static final Companion companion = new Companion();

    private final String result;
    private final String message;
    private final SdkPolicy data;

    public UserStatusResponse(String result, String message, SdkPolicy data) {
        this.result = result;
        this.message = message;
        this.data = data;
    }

    public final String getResult() {
        return this.result;
    }

    public final String getMessage() {
        return this.message;
    }

    public final SdkPolicy getData() {
        return this.data;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Null for no reply, or one without status, message or a data object. */
        public final UserStatusResponse parse(JSONObject json) {
            // The API-key reply parser decides whether the reply is usable at all; its null ends
            // parsing here.
            ResponseBody body = ResponseBody.parser.parse(json);
            if (body == null) {
                return null;
            }
            // A missing or non-numeric data.status becomes 0 through optInt, while the settings
            // come from the same data object as parsed by ResponseBody.
            return new UserStatusResponse(body.getStatus(), body.getMessage(), new SdkPolicy(json.optJSONObject("data").optInt("status"), body.getData()));
        }
    }
}
