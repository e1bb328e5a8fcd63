/*
 * Carries the data object of a conditional-content reply. It is built by ConditionalData.parse
 * while ConditionalResponse parses the whole reply, and its fields never change afterwards.
 */
package conditional;

import app.message.model.Content;

import org.json.JSONObject;

/**
 * The data of a conditional-content reply: whether the content is delivered now, the content,
 * and until when (epoch seconds) the answer holds.
 */
public final class ConditionalData {
    private final boolean success;
    private final Content content;
    private final long timestamp;

    public ConditionalData(boolean success, Content content, long timestamp) {
        this.success = success;
        this.content = content;
        this.timestamp = timestamp;
    }

    /**
     * Package-private, so only the reply parser builds it. A missing success reads as false and a
     * missing timestamp as 0. A missing or non-object content reaches Content.companion.fromJson
     * as null.
     */
    static ConditionalData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ConditionalData(json.optBoolean("success"), Content.companion.fromJson(json.optJSONObject("content")), json.optLong("timestamp"));
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final Content getContent() {
        return this.content;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return "ConditionalData(success=" + success + ", content=" + content + ", timestamp=" + timestamp + ')';
    }
}
