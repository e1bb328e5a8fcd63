package ua;

import java.util.List;

import kotlin.collections.ArraysKt;

/** Stand-in: Kotlin's kotlin.collections.ArraysKt under a shortened name; hands on to it. */
public final class h_2 {
    private h_2() {
    }

    public static List<Long> w(long[] values) {
        return ArraysKt.asList(values);
    }
}
