/*
 * Sends debug, info and warning messages to Android's Log through one shared DebugLogger instance,
 * which logger, log, Companion and INSTANCE all reference. Every output method checks isEnabled
 * first and writes nothing while it returns false.
 */
package app.http;

import android.util.Log;

public final class DebugLog {

    /**
     * A compile-time constant; while it stays false, all three output methods return without
     * calling Log.
     */
    private static final boolean enabled = false;

    public static final boolean isEnabled() { return enabled; }

    public static final DebugLogger logger = new DebugLogger();
    public static final DebugLogger log = logger;
    public static final DebugLogger Companion = logger;
    public static final DebugLogger INSTANCE = logger;

    public static final class DebugLogger {

        private DebugLogger() {}

        /** The name most callers use for debug. */
        public final void log(final String tag, final String text) {
            debug(tag, text);
        }

        /** The short name of debug that three workers use. */
        public final void d(final String tag, final String text) {
            debug(tag, text);
        }

        /**
         * log and d both delegate here, so changing the gating or the Log call in debug changes
         * all three.
         */
        public final void debug(final String tag, final String text) {
            if (DebugLog.isEnabled()) {
                Log.d(tag, text);
            }
        }

        public final void info(final String tag, final String text) {
            if (DebugLog.isEnabled()) {
                Log.i(tag, text);
            }
        }

        public final void warn(final String tag, final String text) {
            if (DebugLog.isEnabled()) {
                Log.w(tag, text);
            }
        }
    }
}
