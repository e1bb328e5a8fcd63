/*
 * Turns the reply's data object into typed items and keeps the order of the JSON array.
 */
package contentsendlimit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The items of a send-limit reply, one per content id asked for.
 */
public final class ContentSendLimitData {
    private final List<ContentSendLimitItem> items;

    public ContentSendLimitData(List<ContentSendLimitItem> items) {
        this.items = items;
    }

    /**
     * Three outcomes: null for no data object, an instance with null items when items is missing
     * or not an array, otherwise a list that may be empty.
     */
    static ContentSendLimitData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("items");
        if (array == null) {
            return new ContentSendLimitData(null);
        }
        List<ContentSendLimitItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are dropped, so the list can be shorter than the array.
            // A missing content_id reads 0 and a missing exceeded reads false.
            if (item != null) {
                items.add(new ContentSendLimitItem(item.optLong("content_id"), item.optBoolean("exceeded")));
            }
        }
        return new ContentSendLimitData(items);
    }

    public final List<ContentSendLimitItem> getItems() {
        return this.items;
    }
}
