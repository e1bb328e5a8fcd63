package unsigned;

/**
 * Stand-in for Kotlin's ULong under a shortened name (RealmMigrator): the unsigned value has the
 * same bits as the signed one, so normalize hands the value back; toText prints it unsigned.
 */
public final class LongUtil {
    private LongUtil() {
    }

    public static long normalize(long value) {
        return value;
    }

    public static String toText(long value) {
        return Long.toUnsignedString(value);
    }
}
