/*
 * Parses a wildcard-beacon reply from JSON into an immutable result. Status and message are taken
 * from the top level. A data object, when present, becomes a BeaconResult whose contents, user
 * groups and groups are each parsed by that model's own companion. Callers get null only when
 * there is no JSON or no status. Every other missing part turns into a default.
 */
package wildcardbeacon;

import app.message.model.Content;
import app.message.model.Group;
import app.message.model.UserGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import response.BeaconResult;

/**
 * The wildcard-beacon reply: its status (read as the result), message, and the beacon the
 * server knows under the uuid, major and minor asked for (beacon_id 0 when it knows none).
 */
public final class WildcardBeaconResponse {
    public static final Companion companion = new Companion();

    private final String result;
    private final String message;
    private final BeaconResult data;

    public WildcardBeaconResponse(String result, String message, BeaconResult data) {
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

    public final BeaconResult getData() {
        return this.data;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Null for no reply or one without a status; data is null when the reply has none. */
        public final WildcardBeaconResponse parse(JSONObject json) {
            // Only the presence of status is required; message, data and every field inside data
            // may be absent.
            if (json == null || !json.has("status")) {
                return null;
            }
            // optJSONObject also gives null when data is present but not an object, so such a
            // reply gets null data.
            JSONObject data = json.optJSONObject("data");
            BeaconResult beacon = null;
            if (data != null) {
                List<Content> contents = new ArrayList<>();
                List<UserGroup> userGroups = new ArrayList<>();
                List<Group> groups = new ArrayList<>();
                JSONArray array = data.optJSONArray("contents");
                // A missing array leaves its list empty rather than null. Each element goes
                // through optJSONObject, so an element that is not an object reaches the model
                // parser as null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    contents.add(Content.companion.fromJson(array.optJSONObject(i)));
                }
                array = data.optJSONArray("usergroups");
                for (int i = 0; array != null && i < array.length(); i++) {
                    userGroups.add(UserGroup.companion.parse(array.optJSONObject(i)));
                }
                array = data.optJSONArray("groups");
                for (int i = 0; array != null && i < array.length(); i++) {
                    groups.add(Group.companion.fromJson(array.optJSONObject(i)));
                }
                JSONObject attributes = data.optJSONObject("attributes");
                // Missing numbers fall back to 0 and missing strings to "", so a reply for an
                // unknown beacon still yields a BeaconResult, with beacon_id 0. Attributes are
                // kept as raw JSON text, "{}" when absent.
                beacon = new BeaconResult(data.optLong("beacon_id"), data.optString("name"), data.optString("group_ids"), data.optDouble("latitude", 0.0), data.optDouble("longitude", 0.0), data.optDouble("altitude", 0.0), data.optInt("proximity"), attributes == null ? "{}" : attributes.toString(), contents, userGroups, groups);
            }
            // For example, {"status":"OK"} gives result "OK", message "" and data null.
            return new WildcardBeaconResponse(json.optString("status"), json.optString("message"), beacon);
        }
    }
}
