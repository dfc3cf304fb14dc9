/*
 * Posts heads-up notifications built from a title and description. Each call creates its own
 * channel and derives one time-based number. That number serves as the channel id, the
 * notification tag and id, and the dismiss broadcast's request code. Tapping opens the dashboard
 * when any customer, case or guest data is stored, and the login screen otherwise.
 */
package com.brirotro.sdk.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.peel.prefs.SharedPrefs
import com.velvinex.life.fcm.NotificationDismissedReceiver
import com.velvinex.life.home.DashBoardScreen
import com.velvinex.life.login.view.LoginScreen
import com.brinerio.control.AppKeys
import com.brinerio.control.Statics
import com.brirotro.sdk.util4.PendingIntentFlagsProvider
import timber.log.Timber
import vigo.life.android.R

/**
 * Notification Helper class to show notification to User
 */
object NotificationHelper  {

    /**
     * Obtained once from the application context the first time this object is used, then shared
     * by every call.
     */
    private var notificationManager: NotificationManager

    init {
        notificationManager =
            Statics.APP.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Show Notification to User
     */
    fun showNotification(title: String?, description: String?) {
        try {
            Timber.v("@@@ Notification title %s and description %s ", title, description)
            // An empty or null description posts nothing and only logs an error; the title may be
            // null.
            if (!TextUtils.isEmpty(description)) {
                // Any one of the three stored entries is enough to route the tap to the dashboard.
                val activityIntent =
                    if (SharedPrefs.get(AppKeys.CUSTOMER_INFO) != null || SharedPrefs.get(
                            AppKeys.ACTIVE_CASE
                        ) != null || SharedPrefs.get(AppKeys.GUEST_INFO) != null
                    ) {
                        Intent(Statics.APP, DashBoardScreen::class.java)
                    } else {
                        Intent(Statics.APP, LoginScreen::class.java)
                    }
                activityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                // Request code 0 is the same for every notification, so their tap intents target
                // the same PendingIntent.
                val pendingIntent = PendingIntent.getActivity(
                    Statics.APP,
                    0 /* Request code */,
                    activityIntent,
                    PendingIntentFlagsProvider.activityFlags()
                )

                // The millisecond time is converted to Int before dividing by 1000. Calls in close
                // succession can yield the same value, and the later notify then replaces the
                // earlier one under the same tag and id.
                val notificationChannelId = (System.currentTimeMillis()).toInt() / 1000

                val notificationBuilder =
                    createNotificationBuilder(notificationChannelId.toString())
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                notificationBuilder.setContentTitle(title)
                notificationBuilder.setDeleteIntent(createDismissIntent(notificationChannelId))
                notificationBuilder.setAutoCancel(true)
                // BigTextStyle lets a long description expand instead of being cut to one line.
                notificationBuilder.setStyle(
                    NotificationCompat.BigTextStyle().bigText(description)
                )
                notificationManager.notify(
                    notificationChannelId.toString(),
                    notificationChannelId,
                    notificationBuilder.build()
                )
            } else {
                Timber.e("Notification Content Not Available")
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Creates a high-importance channel under the given id and returns a builder bound to it.
     * Creating a channel whose id already exists leaves it as it is.
     */
    private fun createNotificationBuilder(channelId: String): NotificationCompat.Builder {
        val channel = NotificationChannel(
            channelId,
            Statics.APP.resources.getString(R.string.vigo), NotificationManager.IMPORTANCE_HIGH
        )
        channel.enableLights(true)
        // The channel is set to play no sound, even though the builder requests the default
        // effects.
        channel.setSound(null, null)
        channel.setShowBadge(true)
        // Public lockscreen visibility shows the full content on the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
        val notificationBuilder = NotificationCompat.Builder(Statics.APP, channelId)
        notificationBuilder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_vigo_life)

        return notificationBuilder
    }

    /**
     * Broadcasts to the dismissal receiver when the user clears the notification. Using the
     * notification id as the request code keeps the dismiss intents of different ids apart.
     */
    private fun createDismissIntent(notificationId: Int): PendingIntent {
        val intent = Intent(
            Statics.APP,
            NotificationDismissedReceiver::class.java
        )
        return PendingIntent.getBroadcast(
            Statics.APP, notificationId, intent,
            PendingIntentFlagsProvider.broadcastFlags()
        )
    }

}
