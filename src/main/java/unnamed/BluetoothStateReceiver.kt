/*
 * Turns the system's adapter-state broadcast into a plain Int callback, so the registering code
 * decides what each state means; the receiver itself keeps no state.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Hands each Bluetooth adapter state (BluetoothAdapter.STATE_*) that the system broadcasts to callback. */
class BluetoothStateReceiver(private val callback: (Int) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // A broadcast without EXTRA_STATE reaches callback as BluetoothAdapter.ERROR, so
            // callback must accept that value as well as the STATE_* ones.
            callback(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
        }
    }
}
