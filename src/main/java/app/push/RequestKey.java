/*
 * Enum constants naming request parameters, each carrying the string key that getKey returns.
 */
package app.push;

public enum RequestKey {
    SEND_CATEGORY("key.send_category"), PAGE("key.page"), PAGE_SIZE("key.page_size"), FROM("key.from"), TO("key.to"), USER_ID_TYPE("key.user_id_type"), EXTRA("key.extra");
    
    private final String key;

    RequestKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
