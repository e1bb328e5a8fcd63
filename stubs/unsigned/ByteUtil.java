package unsigned;

/**
 * Stand-in for Kotlin's UByte boxing under a shortened name (RealmMigrator): the unsigned value
 * has the same bits as the signed one, so normalize hands the value back.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static byte normalize(byte value) {
        return value;
    }
}
