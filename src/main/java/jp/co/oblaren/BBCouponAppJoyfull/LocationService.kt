/*
 * Runs as a started, unbound service that turns GPS fixes into package-scoped broadcasts. onCreate
 * fetches the LocationManager and onStartCommand registers this object for updates. Each fix
 * becomes one intent carrying latitude, longitude and accuracy, and onDestroy unregisters the
 * listener.
 */
package jp.co.oblaren.BBCouponAppJoyfull

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper

/**
 * Gathers location fixes while it runs and broadcasts each one to MainActivity as
 * LOCATION_UPDATE, within this package. MainActivity starts it only with the location
 * permissions granted, and stops it when its collection time is over.
 */
class LocationService : Service(), LocationListener {

    private lateinit var locationManager: LocationManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
    }

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks for at most one fix every 1000 ms, with no minimum distance, delivered on the main
        // thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
        // If the system kills the service it is not recreated, and it stays stopped until started
        // again.
        return START_NOT_STICKY
    }

    override fun onLocationChanged(location: Location) {
        sendBroadcast(
            Intent("jp.co.oblaren.BBCouponAppJoyfull.LOCATION_UPDATE").setPackage(packageName)
                .putExtra("latitude", location.latitude)
                .putExtra("longitude", location.longitude)
                .putExtra("accuracy", location.accuracy)
        )
    }

    override fun onDestroy() {
        // Without this the listener would keep receiving fixes after the service is gone.
        locationManager.removeUpdates(this)
        super.onDestroy()
    }
}
