/*
 * Thin wrappers over android.os.Trace; each beginSection must be closed by endSection on the same
 * thread.
 */
package app.tracing.registrar;

import android.os.Trace;

/**
 * Trace sections of the platform's system trace.
 */
final class Tracer {
    static void beginSection(String name) {
        Trace.beginSection(name);
    }

    static void endSection() {
        Trace.endSection();
    }
}
