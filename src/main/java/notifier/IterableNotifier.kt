/*
 * Turns push messages into system notifications that open the splash activity, and passes new
 * device tokens to the Iterable SDK. Both show methods choose a title and a text, then call
 * notify. notify drops a message with blank text, creates the channel on Android O and later, and
 * posts the notification under the next id from a counter shared by all posts. The app uses the
 * one instance returned by getInstance.
 */
package notifier

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableApi
import nz.co.obretor.ondemand.SplashScreenTVActivity
import nz.co.obretor.ondemand.tv.R

/**
 * Shows the push messages of the marketing service as notifications that open the app, and hands
 * new device tokens to that service.
 */
class IterableNotifier private constructor() {

    /**
     * A data message: "alert" is the text, "title" the optional title.
     */
    fun showMessage(context: Context, data: Map<String, String>) {
        // The text comes from "alert" and falls back to "body". A missing title is replaced with
        // the app name in notify.
        notify(context, data["title"], data["alert"] ?: data["body"])
    }

    /**
     * A message with a notification part, which wins over the data fields.
     */
    fun showMessageWithNotification(context: Context, data: Map<String, String>, notification: RemoteMessage.Notification?) {
        // Each field prefers the notification part, then the data map. For example, a notification
        // with a title but no body takes its text from "alert", or from "body" when "alert" is
        // absent.
        notify(context, notification?.title ?: data["title"], notification?.body ?: data["alert"] ?: data["body"])
    }

    fun registerToken(token: String) {
        IterableApi.getInstance().registerDeviceToken(token)
    }

    private fun notify(context: Context, title: String?, text: String?) {
        // Null, empty or whitespace-only text shows nothing, so a message that has only a title is
        // dropped.
        if (text.isNullOrBlank()) {
            return
        }
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run on every message.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an activity.
        val open = Intent(context, SplashScreenTVActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Auto-cancel removes the notification when it is tapped, and the tap starts the splash
        // activity through the PendingIntent.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(
                android.app.PendingIntent.getActivity(context, 0, open, android.app.PendingIntent.FLAG_IMMUTABLE)
            )
            .build()
        try {
            // nextId++ gives each post a new id, so a new notification is added next to earlier
            // ones instead of replacing them.
            manager.notify(nextId++, notification)
        } catch (e: SecurityException) {
            // notifications are not allowed
        }
    }

    companion object {
        private const val CHANNEL_ID = "push"
        /**
         * Starts at 1 and is raised by each notification that reaches manager.notify, for as long
         * as the process lives.
         */
        private var nextId = 1
        private val instance = IterableNotifier()

        @JvmStatic
        fun getInstance(): IterableNotifier = instance
    }
}
