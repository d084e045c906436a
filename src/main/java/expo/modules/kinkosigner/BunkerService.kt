/*
 * Runs a foreground service that keeps the relay pool alive and shows an ongoing notification with
 * the relay status and Reconnect, kill-switch and Stop buttons. onCreate creates the notification
 * channels, goes foreground, points BunkerManager's close listener at a delayed refresh of the
 * notification and creates the
 * shared RelayPool only if none exists. Each notification button sends its action back to
 * onStartCommand, which branches on the action string. onDestroy tears the pool down and removes
 * it from BunkerManager, so the next onCreate builds a new one.
 */
package expo.modules.kinkosigner

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.gartanex.kinko.R
import unnamed.ForegroundHelper
import unnamed.JoinFormatter
import unnamed.DelayedTask
import unnamed.NotificationHelper
import unnamed.BunkerManager
import unnamed.NostrSignerUtils
import unnamed.RelayPool
import unnamed.CloseListener

class BunkerService : Service() {

    val handler = Handler(Looper.getMainLooper())

    /**
     * Builds an immutable PendingIntent that sends the given action back to this service's
     * onStartCommand. Each button passes its own request code, and FLAG_UPDATE_CURRENT reuses a
     * matching PendingIntent that already exists.
     */
    fun createServicePendingIntent(
        requestCode: Int,
        action: String,
    ): PendingIntent =
        PendingIntent.getService(
            this,
            requestCode,
            Intent(this, BunkerService::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * The title is the kill-switch notice or the connected-of-total relay count, or the plain
     * service title when there are no relays. For example, 3 statuses with 2 connected give
     * kinko_relays_connected formatted with 2 and 3.
     */
    fun buildNotification(): Notification {
        val store = BunkerManager.instance
        val statuses = BunkerManager.getRelayStatus()
        val connected = statuses.count { it.connected }
        val killActive = NostrSignerUtils.isKillSwitchOn(this)
        val status = if (killActive) {
            getString(R.string.kinko_kill_active)
        } else {
            getString(
                R.string.kinko_relays_connected,
                connected,
                statuses.size,
            )
        }
        val body = statuses.joinToString("\n", transform = JoinFormatter(2))
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        val channelId = "kinko_service"
        val killT = if (killActive) {
            R.string.kinko_action_kill_off
        } else {
            R.string.kinko_action_kill_on
        }
        val reconnectI = "expo.modules.kinkosigner.RECONNECT"
        val killI = "expo.modules.kinkosigner.KILL"
        val stopI = "expo.modules.kinkosigner.STOP"
        // The content text is the service title when at least one relay status exists, and empty
        // otherwise.
        val content = statuses.ifEmpty { null }
            ?.let { getString(R.string.kinko_service_title) }
            ?: ""
        val title = if (statuses.isEmpty()) {
            getString(R.string.kinko_service_title)
        } else {
            status
        }
        val styleT = "service"
        val actionBuilder1 = Notification.Action.Builder(
            null,
            getString(R.string.kinko_action_reconnect),
            createServicePendingIntent(
                11,
                reconnectI,
            ),
        )
        val action1 = actionBuilder1.build()
        val action2 = Notification.Action.Builder(
            null,
            getString(killT),
            createServicePendingIntent(12, killI),
        ).build()
        val action3 = Notification.Action.Builder(
            null,
            getString(R.string.kinko_action_stop),
            createServicePendingIntent(13, stopI),
        ).build()
        val contentIntent = launch?.let {
            PendingIntent.getActivity(
                this,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        val smallIconD = R.drawable.ic_stat_kinko
        val title1 = title
        val notiBuilder = Notification.Builder(this, channelId)
            .setSmallIcon(smallIconD)
            .setColor(
                Color.parseColor(
                    "#F2B544",
                ),
            )
            .setContentTitle(title1)
            .setContentText(content)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setCategory(styleT)
        val noti = notiBuilder
            .addAction(action1)
            .addAction(action2)
            .addAction(action3)
        contentIntent?.let { noti.setContentIntent(it) }
        // The expanded big-text style is set only when there is at least one status line to show.
        body.ifEmpty { null }?.let {
            noti.setStyle(
                Notification.BigTextStyle().bigText(it),
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ForegroundHelper.setForegroundBehavior(noti)
        }
        return noti.build()
    }

    override fun onCreate() {
        super.onCreate()
        val store = BunkerManager.instance
        store.init(this)
        // A notification can only be posted on a channel that already exists, so both channels are
        // created before buildNotification and startForeground.
        val manager = getSystemService(NotificationManager::class.java)
        val requestsChannelId = "kinko_requests"
        val iName = getString(R.string.kinko_channel_service)
        val sChannel = NotificationChannel(
            "kinko_service",
            iName,
            NotificationManager.IMPORTANCE_LOW,
        )
        val qChannel = NotificationChannel(
            requestsChannelId,
            getString(R.string.kinko_channel_requests),
            NotificationManager.IMPORTANCE_HIGH,
        )
        sChannel.setShowBadge(false)
        manager.createNotificationChannel(sChannel)
        manager.createNotificationChannel(qChannel)
        val n = buildNotification()
        // From Android 14 on, the helper starts the foreground state. Older versions call
        // startForeground directly with a fixed notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationHelper.startForegroundWithType(this, n)
        } else {
            startForeground(4613, n)
        }
        // Each change that the store reports schedules a delayed refresh of the notification.
        BunkerManager.closeListener = CloseListener {
            scheduleDelayedStop()
        }

        // A pool is created and subscribed only when BunkerManager holds none, so an existing pool
        // is never replaced.
        if (BunkerManager.relayPool == null) {
            BunkerManager.relayPool = RelayPool()
            store.refreshSubscriptions()
        }
    }

    /**
     * A null intent, as delivered after a sticky restart, matches no branch and returns
     * START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "expo.modules.kinkosigner.STOP" -> {
                val store = BunkerManager.instance
                // The enabled flag is cleared and saved under the store's lock, so BunkerReceiver
                // will not restart the service after a boot or update. START_NOT_STICKY then keeps
                // the system from recreating the service after stopSelf.
                synchronized(store) {
                    BunkerManager.enabled = false
                    BunkerManager.save()
                }
                val r = BunkerManager.updateListener
                if (r != null) {
                    r()
                }
                stopSelf()
                return START_NOT_STICKY
            }

            "expo.modules.kinkosigner.KILL" -> {
                // Flips the saved kill switch, calls the store's update listener, then schedules
                // the delayed stop.
                val newState = !NostrSignerUtils.isKillSwitchOn(this)
                NostrSignerUtils.setKillSwitch(this, newState)
                val store = BunkerManager.instance
                val r = BunkerManager.updateListener
                if (r != null) {
                    r()
                }
                scheduleDelayedStop()
                return START_STICKY
            }

            "expo.modules.kinkosigner.RECONNECT" -> {
                val store = BunkerManager.instance
                // Reconnect stops all relay activity in the store and then falls through to
                // START_STICKY.
                BunkerManager.reconnectAll()
            }
        }
        return START_STICKY
    }

    var stopScheduled = false

    /**
     * Posts DelayedTask to the main handler after one second. The flag is checked and set under
     * this service's lock, so repeated calls post the task only once.
     */
    fun scheduleDelayedStop() {
        synchronized(this) {
            if (stopScheduled) return
            stopScheduled = true
        }
        handler.postDelayed(
            DelayedTask(3, this),
            1000L,
        )
    }

    override fun onDestroy() {
        val store = BunkerManager.instance
        // The close listener is removed first, so the store no longer calls back into this service
        // while the pool is torn down.
        BunkerManager.closeListener = null
        val pool = BunkerManager.relayPool

        if (pool != null) {
            val closingPool = pool
            // The pool and every session are marked closed and disconnected before each socket is
            // closed with the normal-closure code 1000. The session map is then emptied, and
            // shutdownNow interrupts the executor's tasks.
            closingPool.shutDown = true
            for (entry in closingPool.connections.values) {
                val it = entry
                val code = 1000
                val reason = null
                it.stopped = true
                it.opened = false
                val s = it.socket
                s?.close(code, reason)
                it.socket = null
            }
            closingPool.connections.clear()
            closingPool.scheduler.shutdownNow()
        }

        // Clearing the pool lets the next onCreate build a new one, and listeners are told about
        // the change.
        BunkerManager.relayPool = null
        BunkerManager.notifyListeners()
        // Removes a pending delayed stop so it cannot run after the service is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
