/*
 * Runs periodic BLE beacon scanning as a started Android service. onStartCommand gets the SDK
 * singletons, resets the stored scan start time to 0, can promote the service to the foreground,
 * and starts a Timer that calls controlBleScanStatus about every 1.1 seconds. Each tick compares
 * the stored scan start time with the configured duration and interval to decide whether to start
 * or stop a scan, then runs the beacon manager's cleanup and content checks. From Android O,
 * results go to a PendingIntent built by BeaconManager; below O, a ScanCallback passes them to the
 * same manager. The isScanning flag is read and written on the timer thread and by onDestroy.
 */
package jp.valnerio.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import beacon.BeaconManager
import config.AppConstants
import app.database.SQLiteManager
import app.database.SdkConfigDao
import app.database.UserStatusDao
import enums.BbErrorCode
import enums.BeaconEvent
import enums.BeaconTargetType
import enums.PermissionStatus
import jp.valnerio.sdk.BbManager
import app.http.DebugLog
import app.http.FileLogger
import app.http.PermissionUtil
import java.util.Timer
import java.util.TimerTask

class BleScanService : Service() {

    private lateinit var bbManager: BbManager
    private lateinit var beaconManager: BeaconManager
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var scanCallback: ScanCallback? = null
    /**
     * Kept only in memory; after the service is recreated it starts false, while the start time
     * lives in UserStatusDao.
     */
    private var isScanning = false
    private val scanTimer = Timer()

    private fun controlBleScanStatus() {
        DebugLog.log.debug(TAG, "controlBleScanStatus() start")

        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // Config values are in seconds; for example, scanDuration 10 and scanInterval 30 become
        // 10000 and 30000 ms.
        val scanDurationMs = appConfig.scanDuration * 1000
        val scanIntervalMs = appConfig.scanInterval * 1000

        // Start when idle and more than the interval has passed since the last scan should have
        // ended (start + duration). With a start at T, 10 s duration and 30 s interval, the scan
        // stops just after T+10 s and restarts just after T+40 s. Because onStartCommand sets the
        // start time to 0, the first tick starts a scan.
        if (!isScanning && (System.currentTimeMillis() - (userStatus.lastScanStartTime + scanDurationMs)) > scanIntervalMs) {

            // BLE scan
            FileLogger.helper.writeLog(applicationContext, "startBleScan")
            startBleScan()
        } else if (isScanning && (System.currentTimeMillis() - (userStatus.lastScanStartTime)) > scanDurationMs) {
            FileLogger.helper.writeLog(applicationContext, "stopBleScan")
            stopBleScan()
        }

        // EXIT detection, wildcard cleanup and the conditional-content check run on every tick,
        // whether or not the scan state changed.
        beaconManager.deleteBeaconCacheIfNeeded()

        beaconManager.deleteWildcardDetectedBeaconInfoIfNeeded()

        beaconManager.checkConditionalContentIfNeeded()

        DebugLog.log.debug(TAG, "controlBleScanStatus() end")
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The timer is cancelled first so that a late tick cannot start a new scan after stopBleScan
     * has run.
     */
    override fun onDestroy() {
        DebugLog.log.debug(TAG, "onDestroy")
        scanTimer.cancel()
        stopBleScan()
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        bbManager = BbManager.getInstance(applicationContext)
        beaconManager = BeaconManager.getInstance(applicationContext)
        bluetoothAdapter = beaconManager.getBluetoothAdapter()
        scanCallback = createScanCallback()

        val userStatusDao = UserStatusDao.getInstance()
        // Sets only one argument, to 0L. startBleScan later fills the same position with the
        // current time, so the first tick treats the last scan as long finished.
        userStatusDao.updateUserStatus(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0L, null, null, null, null)

        // Without this extra, or when the system redelivers a null intent, the service runs
        // without a foreground notification.
        if (intent != null && intent.getBooleanExtra("key.bb.isForeground", false)) {
            startBbForegroundService(intent, bbManager.getNotification())
        }

        startBeaconScanTimer()
        // START_STICKY asks the system to recreate the service after it is killed. On that restart
        // the intent can be null, which the check above allows for.
        return Service.START_STICKY
    }

    /**
     * Uses the notification from BbManager when it is not null. Otherwise it builds a
     * low-importance one from the intent extras, creating its channel on Android O and later.
     * Below O the channel id is passed but not used.
     */
    private fun startBbForegroundService(intent: Intent, notification: Notification?) {
        DebugLog.log.debug(TAG, "startBbForegroundService() start notification:$notification")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var foregroundNotification = notification
        if (foregroundNotification == null) {
            val notificationBuilder: NotificationCompat.Builder
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    AppConstants.BB_NOTIFICATION_CHANNEL_ID(),
                    "ValneRio",
                    NotificationManager.IMPORTANCE_LOW)
                notificationManager.createNotificationChannel(channel)
                notificationBuilder = NotificationCompat.Builder(applicationContext, AppConstants.BB_NOTIFICATION_CHANNEL_ID())
            } else {
                notificationBuilder = NotificationCompat.Builder(applicationContext, AppConstants.BB_NOTIFICATION_CHANNEL_ID())
            }
            // Without an icon extra the app's own icon is the small icon, which startForeground
            // needs; a color of 0 means none was supplied, and the builder default is kept.
            val resourceId = intent.getIntExtra("key.bb.notification.res.id", applicationInfo.icon)
            val resourceColor = intent.getIntExtra("key.bb.notification.res.color", 0)
            val group = intent.getStringExtra("key.bb.notification.group.key")
            notificationBuilder.setContentTitle(intent.getStringExtra("key.bb.notification.title"))
                    .setContentText(intent.getStringExtra("key.bb.notification.message"))
                    .setPriority(Notification.PRIORITY_MIN)
            if (group != null && group.isNotEmpty()) {
                notificationBuilder.setGroup(group)
            }
            // Only an extra explicitly set to -1 leaves the small icon unset.
            if (resourceId != -1) {
                notificationBuilder.setSmallIcon(resourceId)
            }
            if (resourceColor != 0) {
                notificationBuilder.setColor(resourceColor)
            }
            foregroundNotification = notificationBuilder.build()
        }
        // notify and startForeground use the same id, so they show one notification rather than
        // two.
        val notificationId = 100
        notificationManager.notify(notificationId, foregroundNotification)
        startForeground(notificationId, foregroundNotification)
        DebugLog.log.debug(TAG, "startBbForegroundService() end")
    }

    /// BLEスキャン状態を定期的に制御するタイマー
    private fun startBeaconScanTimer() {
        DebugLog.log.debug(TAG, "startBeaconScanTimer")
        // The first run comes after 1000 ms. Timer.schedule is fixed-delay, so each later run
        // comes 1100 ms after the previous one, on the Timer's own background thread.
        scanTimer.schedule(object : TimerTask() {
            override fun run() {
                controlBleScanStatus()
            }
        }, 1000, 1100)
    }

    private fun startBleScan() {
        DebugLog.log.debug(TAG, "startBleScan() start")

        val permissionStatus = PermissionUtil.helper.getLocationPermission(applicationContext)
        // A denied permission is reported to the app, and the start time and flag stay unchanged,
        // so the next tick tries again.
        if (permissionStatus == PermissionStatus.NOT) {
            DebugLog.log.debug(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
            bbManager.sendNotificationToApp(BbErrorCode.BB_ERROR_PERMISSION_DENIED, "Permission denied (ACCESS_FINE_LOCATION)")
            DebugLog.log.debug(TAG, "startScan() end")
            return
        }

        // Skips the start when monitoring is off or a scan is already marked active.
        if (bbManager.isMonitoring && !isScanning) {
            bluetoothAdapter = beaconManager.getBluetoothAdapter()
            if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled() && bluetoothAdapter!!.getState() == BluetoothAdapter.STATE_ON) {
                try {
                    // From Android O, the scan delivers to a PendingIntent and uses the configured
                    // bleScanMode. Below O it uses the default settings and the stored callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
                        val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                        bluetoothLeScanner?.startScan(
                                beaconManager.createScanFilters(),
                                beaconManager.createScanSettings(appConfig.bleScanMode),
                                beaconManager.createScanPendingIntent())
                    } else {
                        if (scanCallback == null) {
                            scanCallback = createScanCallback()
                        }
                        val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                        bluetoothLeScanner?.startScan(beaconManager.createScanFilters(), beaconManager.createScanSettings(), scanCallback)
                    }
                } catch (e: Exception) {
                    // Any failure to start is only printed; the code below still marks the scan as
                    // started.
                    e.printStackTrace()
                }
            }

            // The start time and flag are set even when the adapter was unavailable or startScan
            // threw. The duration and interval cycle therefore keeps advancing, and the next stop
            // and start are timed from this point.
            UserStatusDao.getInstance().updateUserStatus(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, System.currentTimeMillis(), null, null, null, null)
            isScanning = true
            DebugLog.log.debug(TAG, "startBleScan() end")
        } else {
            DebugLog.log.debug(TAG, "startBleScan() skip. (isEnableScan: ${bbManager.isMonitoring} isRunning: $isScanning)")
            DebugLog.log.debug(TAG, "startBleScan() end")
        }
    }

    private fun stopBleScan() {
        DebugLog.log.debug(TAG, "stopBleScan() start")

        // When not scanning this does nothing, so onDestroy can call it safely after the timer has
        // stopped a scan. The flag is cleared even if stopping threw or Bluetooth was off.
        if (isScanning) {
            try {
                bluetoothAdapter = beaconManager.getBluetoothAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled() && bluetoothAdapter!!.getState() == BluetoothAdapter.STATE_ON) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // stopScan finds the scan by its PendingIntent, so createScanPendingIntent
                        // must give one that matches the intent used in startBleScan.
                        bluetoothAdapter!!.bluetoothLeScanner.stopScan(beaconManager.createScanPendingIntent())
                    } else {
                        if (scanCallback == null) {
                            scanCallback = createScanCallback()
                        }
                        val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                        // stopScan needs the same callback instance that was passed to startScan,
                        // which is why the callback is kept in a field.
                        bluetoothLeScanner?.stopScan(scanCallback)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            isScanning = false
        }

        DebugLog.log.debug(TAG, "stopBleScan() end")
    }

    /**
     * Used only below Android O; from O onward, scan results go to the PendingIntent instead.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private fun createScanCallback(): ScanCallback {
        return object : ScanCallback() {
            override fun onBatchScanResults(results: List<ScanResult>?) {
                super.onBatchScanResults(results)
                DebugLog.log.debug(TAG, "onBatchScanResults results:$results")
                FileLogger.helper.writeLog(applicationContext, "onBatchScanResults results:$results")
                // Batches are logged before the null check, and a null list is dropped without
                // reaching the beacon manager.
                if (results == null) return
                beaconManager.onBeaconsFound(results)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                DebugLog.log.debug(TAG, "onScanFailed")
                FileLogger.helper.writeLog(applicationContext, "onScanFailed")
                val errorCodeString: String
                // Maps the scan failure code to a readable message; unknown codes keep their
                // number in the text.
                when (errorCode) {
                    ScanCallback.SCAN_FAILED_ALREADY_STARTED -> errorCodeString = "既にBLEスキャンを実行中です"
                    ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> errorCodeString = "BLEスキャンを開始できませんでした"
                    ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> errorCodeString = "内部エラーが発生しました"
                    ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> errorCodeString = "BLEの検索をサポートしていません。"
                    else -> errorCodeString = "想定外のエラーが発生しました(エラーコード：$errorCode)"
                }
                DebugLog.log.debug(TAG, "BLE Scan error : $errorCodeString")
                // Each failure is stored as a scan-error beacon log with a timestamp in seconds,
                // so it can be seen later without the debug log.
                SQLiteManager.getInstance().insertBeaconLogWithError(BeaconTargetType.NOT_TARGET_BEACON,
                        BeaconEvent.SCAN_ERROR, System.currentTimeMillis() / 1000,
                        errorCodeString)
            }

            // スキャンしたBLEデバイスが通知された時の処理
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)
                DebugLog.log.debug(TAG, "onScanResult result:$result")
                FileLogger.helper.writeLog(applicationContext, "onScanResult result:$result")
                if (result == null) return

                var beaconData: ByteArray? = null
                val device: BluetoothDevice = result.device
                val rssi = result.rssi
                val scanRecord = result.scanRecord
                if (scanRecord != null) {
                    // Only manufacturer-specific data under id 76 is taken; results without it
                    // return below without reaching the beacon manager.
                    val scanData = scanRecord.getManufacturerSpecificData(76)
                    scanData?.let { beaconData = it }
                }
                val beacon = beaconData ?: return

                // Passes the raw manufacturer bytes, the device and the RSSI to BeaconManager,
                // which parses and records the beacon.
                beaconManager.onBeaconFound(device, rssi, beacon)
            }
        }
    }

    companion object {
        private const val TAG = "BleScanService"
    }
}
