/*
 * A lazily created singleton registers itself as the platform location listener on the main
 * looper, so onLocationChanged runs on the main thread. start reads the SdkConfig again on every
 * call and builds one request from it, which is why refresh only removes the listener and requests
 * again. Every fix reaches the status. Log rows are spaced by lastLocationLogMillis, which lives
 * only in memory and starts at 0, so after a restart the first fix passes the spacing check for
 * any interval shorter than the current epoch time.
 */
package content;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.database.SQLiteManager;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;
import app.http.DebugLog;
import entity.AppConfig;

/**
 * Location tracking while monitoring runs: each fix goes into UserStatus (the location that the
 * workers and the logs read) and, at most once per locationlog_interval seconds, into the
 * LocationLog. The SdkConfig location settings choose the provider, interval and distance.
 */
public final class ContentManager implements LocationListener {
    public static final Companion Companion = new Companion();
    // Priority code of the server's location settings that asks for GPS accuracy
    private static final int PRIORITY_HIGH_ACCURACY = 100;
    /**
     * Built from the application context, so the listener holds no reference to the activity or
     * service that first asked for it.
     */
    private static ContentManager instance;

    private final LocationManager locationManager;
    /**
     * Wall-clock milliseconds of the last LocationLog insert. Only onLocationChanged reads or
     * writes it, and those calls all run on the main looper.
     */
    private long lastLocationLogMillis;

    private ContentManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized so that two threads making the first call at once cannot build two
         * instances, each able to register its own listener.
         */
        public synchronized ContentManager getInstance(Context context) {
            if (instance == null) {
                instance = new ContentManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Requesting again with the same listener replaces the earlier request. Without the location
     * permission nothing is requested.
     */
    public void start() {
        AppConfig config = SdkConfigDao.getInstance().getSdkConfig();
        // Any priority other than 100 picks the network provider, so a config built with defaults
        // (priority 0) never asks for GPS.
        String provider = config.getLocationPriority() == PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // The interval is passed unchanged as milliseconds, and the distance is narrowed from
            // double to float, the types the platform call takes.
            locationManager.requestLocationUpdates(provider, config.getLocationIntervalMillis(),
                    (float) config.getLocationMinUpdateDistanceMeters(), this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or an unknown provider is only logged. start never throws, and
            // no updates arrive until a later start succeeds.
            DebugLog.logger.debug("ContentManager", "start() " + e);
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * Picks up changed location settings.
     */
    public void refresh() {
        // Order matters: stopping after starting would remove the new request as well.
        stop();
        start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the location argument is non-null. Each fix is written here before the log spacing
        // is checked.
        UserStatusDao.getInstance().updateUserStatus(null, null, null, null, null, null, null, null,
                location, null, null, null, null, null, null, null, null, null, null, null, null, null);
        long now = System.currentTimeMillis();
        // Read on every fix, so a changed locationlog_interval applies from the next fix without
        // refresh.
        AppConfig config = SdkConfigDao.getInstance().getSdkConfig();
        // Seconds times 1000L in long arithmetic. With interval 60 and the last log at 1,000,000
        // ms, a fix at 1,059,999 is skipped and one at 1,060,000 is logged. Interval 0 logs every
        // fix, and a clock set back below the last log time skips fixes until it catches up.
        if (now - lastLocationLogMillis >= config.getLocationLogInterval() * 1000L) {
            // Set before the insert, so an insert that throws still holds off the next attempt for
            // a full interval.
            lastLocationLogMillis = now;
            // Fix time and logging time are both stored as whole seconds, truncated: 1,060,999 ms
            // becomes 1060.
            SQLiteManager.getInstance().insertLocationLog(location.getLatitude(), location.getLongitude(),
                    location.getAltitude(), location.getAccuracy(), location.getVerticalAccuracyMeters(),
                    location.getTime() / 1000, now / 1000, null);
        }
    }
}
