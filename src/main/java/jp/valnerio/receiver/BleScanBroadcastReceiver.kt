/*
 * Handles one delivered scan batch per broadcast. It ignores other actions and points
 * DatabaseManager at the application context. It then either records a scan error, or passes the
 * results to BeaconManager followed by its three periodic checks.
 */
package jp.valnerio.receiver

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.database.SQLiteManager
import beacon.BeaconManager
import database.DatabaseManager
import enums.BeaconEvent
import enums.BeaconTargetType

/**
 * Receives the batches of the PendingIntent BLE scan that BeaconManager.startScan starts
 * (API 26 and later): the results go to BeaconManager, a scan error to the beacon log.
 */
class BleScanBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES) return
        // The broadcast may start the process, before anything has set up the database.
        DatabaseManager.setAppContext(context.applicationContext)

        // 0 is both the default and the no-error value, so a broadcast without this extra counts
        // as a result batch.
        val errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0)
        if (errorCode != 0) {
            // The time is in seconds, so 12345678 ms becomes 12345. An errored batch never reaches
            // BeaconManager.
            SQLiteManager.getInstance().insertBeaconLogWithError(BeaconTargetType.NOT_TARGET_BEACON,
                BeaconEvent.SCAN_ERROR, System.currentTimeMillis() / 1000,
                "BLE scan error (error code: $errorCode)")
            return
        }

        // A broadcast without a results list ends here and skips the checks below as well.
        val results = intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT) ?: return
        val beaconManager = BeaconManager.getInstance(context.applicationContext)
        // The results are handed over before the checks run.
        beaconManager.onBeaconsFound(results)
        // As BleScanService does on each tick: EXIT detection, wildcard cleanup, conditional contents.
        beaconManager.deleteBeaconCacheIfNeeded()
        beaconManager.deleteWildcardDetectedBeaconInfoIfNeeded()
        beaconManager.checkConditionalContentIfNeeded()
    }

    companion object {
        const val ACTION_PROCESS_UPDATES = "jp.valnerio.receiver.BleScanBroadcastReceiver.action.PROCESS_UPDATES"
    }
}
