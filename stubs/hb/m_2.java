package hb;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in: Kotlin's kotlin.jvm.internal.Intrinsics under a shortened name; hands on to it. */
public final class m_2 {
    private m_2() {
    }

    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
