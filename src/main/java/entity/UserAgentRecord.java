/*
 * Wraps one user agent string, fixed at construction and returned unchanged by getUserAgent.
 */
package entity;

/**
 * The WebView user agent, held by SQLiteManager until the next log send.
 */
public final class UserAgentRecord {
    private final String userAgent;

    public UserAgentRecord(String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getUserAgent() {
        return userAgent;
    }
}
