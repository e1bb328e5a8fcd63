package unsigned;

/**
 * Stand-in for Kotlin's UShort boxing under a shortened name (RealmMigrator): the unsigned value
 * has the same bits as the signed one, so normalize hands the value back.
 */
public final class ShortUtil {
    private ShortUtil() {
    }

    public static short normalize(short value) {
        return value;
    }
}
