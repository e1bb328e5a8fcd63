package ua;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in: Kotlin's kotlin.collections.CollectionsKt under a shortened name; hands on to it. */
public final class n_2 {
    private n_2() {
    }

    public static <T> List<T> h() {
        return CollectionsKt.emptyList();
    }

    public static long[] N(Collection<Long> values) {
        return CollectionsKt.toLongArray(values);
    }
}
