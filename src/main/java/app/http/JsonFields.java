package app.http;

/**
 * JSON, device and conversion helpers of the SDK. Every member is static. The files reach them
 * as JsonFields.x(...), JsonFields.Companion.x(...), JsonFields.companion.x(...) and
 * JsonFields.instance.x(...): Companion is a nested class that extends this one (so every static
 * member answers through it), and the fields Companion, companion and instance hold it.
 * The `$default` forms take (Companion, args..., int mask, Object marker): a set bit of the mask
 * means the argument at that position is left to its default.
 */
public class JsonFields {
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;
    public static final Companion instance = Companion;

    protected JsonFields() {
    }

    public static final class Companion extends JsonFields {
        private Companion() {
        }
    }
}
