package unsigned;

/**
 * Stand-in for Kotlin's UInt boxing under a shortened name (RealmMigrator): the unsigned value
 * has the same bits as the signed one, so normalize hands the value back.
 */
public final class IntUtil {
    private IntUtil() {
    }

    public static int normalize(int value) {
        return value;
    }
}
