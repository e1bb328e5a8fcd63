/*
 * Runs a repeating geofence check on the main thread. start posts tick at once, and each tick
 * checks the geofences and then re-posts itself after geofence_interval seconds until stop removes
 * it. Each check compares the stored last location with every stored geofence and acts only when
 * inside differs from the stored enter flag, so an event fires once per crossing. An event stores
 * the new flags, posts the geofence's contents when BbManager is initialized, and logs the event
 * with the location, its age and the geofence's groups.
 */
package region;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import app.content.ContentInfo;
import app.database.GeoDao;
import app.database.SQLiteManager;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;
import entity.GeofenceInfo;
import entity.PushSettings;
import enums.BeaconEvent;
import enums.BeaconTargetType;
import jp.valnerio.sdk.BbManager;
import notification.BeaconNotificationManager;

/**
 * Geofence monitoring while monitoring runs: every geofence_interval seconds the stored
 * geofences are checked against the last stored location. Crossing into one is an ENTER, leaving
 * it an EXIT; each posts that geofence's contents and writes a beacon log row with its groups.
 */
public final class RegionMonitor {
    /**
     * Static entry point; its getInstance builds the one monitor lazily.
     */
    public static final Companion Companion = new Companion();
    private static RegionMonitor instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private RegionMonitor(Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * synchronized so that two threads cannot both see null and build two monitors. Only the
         * application context is kept, so a passed-in Activity is not held.
         */
        public synchronized RegionMonitor getInstance(Context context) {
            if (instance == null) {
                instance = new RegionMonitor(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Removing the pending tick first keeps a repeated start from running two tick chains at once.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        checkGeofences();
        // The interval is read on every tick, so a changed geofence_interval applies from the next
        // tick; a value of 60 gives 60000 ms.
        handler.postDelayed(tick, SdkConfigDao.getInstance().getSdkConfig().getGeofenceInterval() * 1000L);
    }

    private void checkGeofences() {
        PushSettings status = UserStatusDao.getInstance().getUserStatus();
        // no location fix yet
        if (status.getLocationTime() == 0L) {
            return;
        }
        GeoDao geoDao = GeoDao.getInstance();
        for (GeofenceInfo geofence : geoDao.getAllGeofences()) {
            float[] distance = new float[1];
            Location.distanceBetween(status.getLastLat(), status.getLastLon(), geofence.getLatitude(), geofence.getLongitude(), distance);
            // distanceBetween reports metres, so the radius is compared as metres, and a point
            // exactly on the radius counts as inside.
            boolean inside = distance[0] <= geofence.getRadius();
            // The stored ENTER flag is the last known state. Inside with the flag off is a new
            // ENTER, outside with it on is an EXIT, and a match fires nothing. For example, flag
            // off with distance 80 and radius 100 gives ENTER.
            if (inside != geoDao.isGeofenceTriggered(geofence.getGeofenceId(), BeaconEvent.ENTER)) {
                onGeofenceEvent(geoDao, geofence, inside ? BeaconEvent.ENTER : BeaconEvent.EXIT, status);
            }
        }
    }

    private void onGeofenceEvent(GeoDao geoDao, GeofenceInfo geofence, BeaconEvent event, PushSettings status) {
        boolean enter = event == BeaconEvent.ENTER;
        // The flags are stored first, so the next tick already compares against the new state.
        geoDao.updateGeofence(geofence.getGeofenceId(), enter, !enter, null, null);
        BeaconNotificationManager notifier = BeaconNotificationManager.Companion.getInstance(context);
        // the geofence's plain contents for this event, as BeaconManager takes a beacon's
        List<ContentInfo> contents = notifier.getGeofenceExitContents(geofence, event);
        BbManager bbManager = BbManager.getInstance(context);
        // Contents are posted only when BbManager is initialized, but the flags and the log row
        // are written either way.
        if (bbManager.initialized) {
            for (ContentInfo content : contents) {
                notifier.registerBeaconContentNotification(geofence.getGeofenceId(), content);
            }
        }
        long now = System.currentTimeMillis();
        // The time is in epoch seconds. The lag is the fix's age: now at 1000500 ms with a fix at
        // 940000 ms gives 60 seconds. The content flag is 1 when any contents came back, else 0.
        SQLiteManager.getInstance().insertBeaconLogWithGroupIds(BeaconTargetType.TARGET_BEACON, event, now / 1000,
                geofence.getGeofenceId(), contents.isEmpty() ? 0 : 1, status.getLastLat(), status.getLastLon(), status.getLastAlt(),
                status.getLastAccuracy(), status.getLastVerticalAccuracy(), (now - status.getLocationTime()) / 1000, geofence.getGroupIds());
    }
}
