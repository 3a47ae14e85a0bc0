/*
 * Posts, cancels and clears system notifications and manages notification channels through
 * NotificationManagerCompat, using the stored Context for every call. addNotification builds a tap
 * action from LauncherIntent(url), attaches it to a notification on the given channel, and posts
 * it under id, which removeNotification later cancels. addChannel creates the channel with default
 * importance and returns the same id, so a caller can pass it straight on to addNotification.
 */
package com.elberex.notification.repository

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.LauncherIntent
import com.elberex.core.pending_intent.PendingIntentCompat
import com.elberex.notifications.R

class NotificationRepositoryImpl(private val context: Context) : NotificationRepository {

    override fun addNotification(id: Int, title: String, description: String, url: String?, channelId: String) {
        // The notification id is also the PendingIntent request code, so each id gets its own
        // intent, and FLAG_UPDATE_CURRENT updates an existing one for that id instead of reusing
        // it unchanged.
        val pendingIntent = PendingIntentCompat.getActivity(
                context,
                id,
                LauncherIntent(url),
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.secondary))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

        // Posting again with an id that is already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    override fun removeNotification(id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    override fun addChannel(id: String, name: String): String {
        val channel = NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(name)
                .build()

        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(channel)

        return id
    }

    override fun removeChannel(id: String) {
        NotificationManagerCompat.from(context).deleteNotificationChannel(id)
    }

    override fun clear() {
        NotificationManagerCompat.from(context).cancelAll()
    }
}
