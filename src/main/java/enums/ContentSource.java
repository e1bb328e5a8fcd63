/*
 * Maps the two delivery routes to the ints 1 and 2, read through getValue.
 */
package enums;

/**
 * How a content reached the user; stored as ContentsLog.log_category.
 */
public enum ContentSource {
    PUSH(1),
    VIEW(2);

    private final int value;

    ContentSource(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
