package hb;

/** Stand-in: Kotlin's DefaultConstructorMarker under a shortened name (a marker type, always passed null). */
public final class g_2 {
    private g_2() {
    }
}
