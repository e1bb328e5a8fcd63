/*
 * Appends timestamped lines to one log file per calendar day, each line carrying the battery level
 * and charge status, under a directory held in the static logDir. initialize or setLogDir sets
 * that directory, and writeLog builds its target path through dailyLogPath, so the directory
 * should be set before the first write. writeLog returns at once while enabled is false, so
 * nothing reaches disk in that state.
 */
package app.http;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class FileLogger {

    private static final boolean enabled = false;

    public static final boolean isEnabled() { return enabled; }

    public static final FileLogHelper helper = new FileLogHelper();

    /**
     * Shared by all callers; initialize leaves it unchanged when the external documents directory
     * is unavailable.
     */
    private static String logDir = "";

    public static final class FileLogHelper {

        private FileLogHelper() {}

        public final void initialize(Context context) {
            Log.d("LocalLogUtil", "LocalLogUtil.initialize");
            File external = context.getExternalFilesDir(
                    Environment.DIRECTORY_DOCUMENTS);
            if (external != null) {
                logDir = external.getAbsolutePath();
                Log.d("LocalLogUtil", "path: [" + logDir + "]");
            } else {
                Log.d("LocalLogUtil", "external == null");
            }
        }

        public final String getLogDir() {
            return logDir;
        }

        public final void setLogDir(String logDir) {
            FileLogger.logDir = logDir;
        }

        public final String batteryStatus(Context context) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the last sticky battery broadcast without registering
            // anything, and the result can be null.
            Intent batteryStatus = context.registerReceiver(null, filter);

            int status = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;

            // Level is scaled to a float percentage, e.g. level 45 with scale 50 gives 90.0.
            Float batteryPct = (batteryStatus != null) ? (float) (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) /
                    batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : null;

            // Yields text such as "90.0, 2"; without a broadcast it yields "-1.0, -1".
            return (batteryPct != null ? batteryPct : -1f) + ", " + status;
        }

        public final String dailyLogPath() {
            SimpleDateFormat filenameFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.JAPANESE);
            return this.getLogDir() + "/" + filenameFormat.format(System.currentTimeMillis()) + ".log";
        }

        public final void writeLog(Context context, String text) {
            if (! FileLogger.isEnabled()) {
                return;
            }

            SimpleDateFormat timestampFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
            try {
                // Append mode, so each call adds a line to the current day's file instead of
                // replacing it.
                FileWriter fileWriter = new FileWriter(this.dailyLogPath(), true);
                PrintWriter pw = new PrintWriter(new BufferedWriter(fileWriter));
                pw.println(timestampFormat.format(System.currentTimeMillis()) + ", " + this.batteryStatus(context) + ", " + text);
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
