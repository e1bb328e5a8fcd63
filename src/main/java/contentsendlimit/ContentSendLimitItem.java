/*
 * One immutable pair of a content id and its limit flag, built by ContentSendLimitData.parse.
 */
package contentsendlimit;

/**
 * One content of a send-limit reply and whether it has reached its send limit.
 */
public final class ContentSendLimitItem {
    private final long contentId;
    /**
     * Also false when the reply left the flag out, because parse reads it with a false default.
     */
    private final boolean exceeded;

    public ContentSendLimitItem(long contentId, boolean exceeded) {
        this.contentId = contentId;
        this.exceeded = exceeded;
    }

    public final long getContentId() {
        return this.contentId;
    }

    public final boolean isExceeded() {
        return this.exceeded;
    }
}
