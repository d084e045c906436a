/*
 * Restarts the bunker service after a device boot or an app update, but only when the stored
 * enabled flag is set and at least one connection exists.
 */
package expo.modules.kinkosigner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.ServiceLauncher
import unnamed.BunkerManager

class BunkerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return

        val store = BunkerManager.instance
        store.init(context)
        // The flag is read under the store's lock, the same lock BunkerService holds when its STOP
        // action clears it.
        val enabled = synchronized(store) { BunkerManager.enabled }
        if (!enabled || !store.hasConnections()) return
        val flag = BunkerService.DEFAULT_FLAG
        ServiceLauncher.start(context)
    }
}
