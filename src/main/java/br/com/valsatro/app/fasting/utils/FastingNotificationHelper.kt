/*
 * Posts one notification per instance that opens a given activity when tapped, then rewrites its
 * text and timestamp in place and cancels it on request. createNotification fills the shared
 * builder and manager, registers a high-importance silent channel on Android O and later, and
 * posts. updateNotification does nothing until that has run, and it reposts under the same id so
 * the shown notification is replaced. destroyNotification cancels the notification and sets a flag
 * that makes later updates cancel again instead of reposting, until createNotification clears it.
 */
package br.com.valsatro.app.fasting.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.valsatro.app.R

class FastingNotificationHelper(private val context: Context, private val title: String) {

    private var builder: NotificationCompat.Builder? = null
    /**
     * The channel id and the notification id both come from the clock at construction, so each
     * instance gets its own channel. The id keeps only the low 32 bits of the millisecond value,
     * so it may be negative.
     */
    private val NOTIFICATION_CHANNEL_ID = java.lang.Long.toString(System.currentTimeMillis())
    private val NOTIFICATION_ID = System.currentTimeMillis().toInt()
    private var notificationManager: NotificationManager? = null

    private var isDestroyed = false

    val id: Int
        get() = NOTIFICATION_ID

    val notification: Notification?
        get() = builder?.build()

    private fun setIntentToOpen(activityToOpen: Activity): PendingIntent {
        val intent = Intent(context, activityToOpen.javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_IMMUTABLE only exists from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        // With request code 0, a later intent for the same activity class updates the earlier
        // pending intent.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }

    fun createNotification(activityToOpen: Activity) {
        builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        builder?.setSmallIcon(R.drawable.ic_stat_onesignal_default)
        builder
            ?.setContentTitle(title)
            ?.setContentText("")
            ?.setOngoing(false)
            ?.setAutoCancel(false)
            ?.setVibrate(longArrayOf(0L))
            ?.setPriority(NotificationCompat.PRIORITY_HIGH)
            ?.setOnlyAlertOnce(true)
            ?.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            ?.setWhen(System.currentTimeMillis())
            ?.setContentIntent(setIntentToOpen(activityToOpen))

        notificationManager = context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel. This one is silent, has lights off and a
        // zero vibration pattern, and is created under the instance's own id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Numee", importance)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(0L)
            notificationChannel.setSound(null, null)
            builder?.setChannelId(NOTIFICATION_CHANNEL_ID)
            notificationManager?.createNotificationChannel(notificationChannel)

        }

        notificationManager?.notify(NOTIFICATION_ID, builder?.build())
        // Clearing the flag after posting lets updateNotification repost again after an earlier
        // destroyNotification.
        isDestroyed = false
    }

    fun destroyNotification() {
        isDestroyed = true
        notification?.contentIntent = null
        notificationManager?.cancel(NOTIFICATION_ID)
    }

    fun updateNotification(time: String, name: String? = null) {
        // Before createNotification the builder and manager are null, so updates are dropped;
        // after destroyNotification each update cancels again.
        if (notificationManager == null || builder == null || isDestroyed) {
            if (isDestroyed) { destroyNotification() }
            return
        }
        if (name != null && builder != null) builder?.setContentTitle(name)
        builder?.setContentText(time)
        builder?.setWhen(System.currentTimeMillis())
        notificationManager?.notify(NOTIFICATION_ID, builder?.build())
    }
}
