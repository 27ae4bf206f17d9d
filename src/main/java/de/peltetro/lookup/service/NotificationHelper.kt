/*
 * Process-wide holder that creates the push notification channel when it is built and posts
 * notifications. Tapping a notification opens NotificationsDialogActivity with the message text.
 * initialize must be called before getInstance. Each notification gets the next number from a
 * counter. That number serves as both the notification id and the PendingIntent request code.
 */
package de.peltetro.lookup.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import de.peltetro.lookup.NotificationsDialogActivity
import de.peltetro.physician.R

class NotificationHelper private constructor(private val context: Context) {
    
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    
    /**
     * The counter gives each notification its own id and request code. The first notification uses
     * 1 and the next uses 2, so none replaces another and each keeps its own intent extras.
     */
    private var notificationId = 1
    
    init {
        // Channels exist only from API 26. On older versions, notifications post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
    }
    
    private fun createChannel() {
        val channel = NotificationChannel(
            context.getString(R.string.notifications_channel_id_push),
            context.getString(R.string.notifications_push_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = context.getString(R.string.notifications_push_description)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        notificationManager.createNotificationChannel(channel)
    }
    
    fun showNotification(body: String) {
        val title = context.getString(R.string.app_name)
        
        // Nutze NotificationsDialogActivity als destination
        val dialogIntent = NotificationsDialogActivity.createIntent(context, body)
        // The per-notification request code stops FLAG_UPDATE_CURRENT from overwriting the body
        // carried by an earlier notification's intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            dialogIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        val channelId = context.getString(R.string.notifications_channel_id_push)
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent) // Über Intent zum Dialog
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getColor(R.color.theme_primary))
            .setAutoCancel(true) // Auto-Cancel nach Tap
        
        // The post-increment posts with the current id and then advances the counter for the next
        // call.
        notificationManager.notify(notificationId++, builder.build())
    }
    
    companion object {
        
        fun getInstance(): NotificationHelper {
            return instance
        }
        
        private lateinit var instance: NotificationHelper
        
        /**
         * Calling initialize again replaces the instance and resets the counter to 1. New
         * notifications would then reuse old ids and replace notifications still showing.
         */
        fun initialize(context: Context) {
            instance = NotificationHelper(context)
        }
    }
}
