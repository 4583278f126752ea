/*
 * Turns each incoming FCM message into a tappable system notification that opens MainActivity.
 * onMessageReceived takes title, body and an optional url from the data map, falls back to the
 * notification payload, and hands them to sendNotification. sendNotification builds the intent,
 * PendingIntent and notification, creates the channel on API 26+, and then posts it. One number
 * taken from the millisecond clock serves as both the PendingIntent request code and the
 * notification id.
 */
package com.app.chromux.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.app.chromux.MainActivity
import com.app.chromux.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Handles incoming Firebase Cloud Messaging (FCM) push messages and device token updates.
 *
 * [onMessageReceived] extracts title/body from the message with fallbacks and calls
 * [sendNotification] to show it. On API 26+ the notification channel is created
 * before the notification is posted.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    /**
     * Builds and posts a notification on the "fcm_default_channel" channel.
     *
     * [message] is used both as the collapsed text and the big-text expanded text.
     * The notification cancels itself on tap and plays the default notification sound.
     *
     * @param title   Notification title displayed in the drawer.
     * @param message Notification body text.
     * @param url Optional URL from the FCM data payload.
     *            Passed to [MainActivity] as the "notification_url" extra.
     */
    @Suppress("DEPRECATION")
    private fun sendNotification(title: String, message: String, url: String?) {

        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished and the existing instance receives this intent instead of a new one being
        // stacked; the url extra is added only when it is non-null.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            url?.let { putExtra("notification_url", it) }
        }

        // toInt keeps only the low 32 bits of the millisecond clock, e.g. 4_294_967_396 becomes
        // 100; the same value is reused as the notification id, so messages at least a millisecond
        // apart usually get separate notifications and PendingIntents.
        val requestCode = System.currentTimeMillis().toInt()

        // A distinct request code keeps this PendingIntent from matching an earlier one;
        // FLAG_UPDATE_CURRENT replaces the extras if one does match, and Android 12+ requires a
        // mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(this, "fcm_default_channel").apply {
            setSmallIcon(R.drawable.ic_chromux)
            setContentTitle(title)
            setContentText(message)
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            setAutoCancel(true)
            // Default notification sound
            setSound(defaultSoundUri)
            // PRIORITY_HIGH controls heads-up display only below API 26; from API 26 the channel's
            // importance decides.
            setPriority(Notification.PRIORITY_HIGH)
            setContentIntent(pendingIntent)
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, where a notification posted to a channel that was never
        // created is not shown; creating an existing channel again does not reset settings the
        // user changed, so repeating it per message keeps them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel("fcm_default_channel", "Chromux Notifications", NotificationManager.IMPORTANCE_HIGH)

            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(
            requestCode,
            builder.build()
        )
    }

    /**
     * Extracts notification content from the FCM message and posts a notification.
     *
     * Title and body are read from [RemoteMessage.getData] first, falling back to
     * [RemoteMessage.Notification]. The optional `"url"` data key is forwarded to
     * [sendNotification].
     *
     * @param remoteMessage The received FCM message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Try to get data from the 'data' payload first
        val title = remoteMessage.data["title"] ?: remoteMessage.notification?.title ?: "Chromux"
        // Body falls back in order: data "body", data "message", notification body, then an empty
        // string; e.g. data {"message":"Hi"} without "body" yields "Hi". The title falls back the
        // same way, to notification title and then "Chromux".
        val message = remoteMessage.data["body"] ?: remoteMessage.data["message"] ?: remoteMessage.notification?.body ?: ""
        val url = remoteMessage.data["url"]

        // FCM delivers data messages here in both foreground and background, but
        // notification-payload messages only while the app is in the foreground; in the background
        // the system displays those itself.
        sendNotification(title, message, url)
    }

    /**
     * Called by the FCM SDK when a new device registration token is generated.
     *
     * @param token The new FCM registration token.
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
    }

    /**
     * Intended to forward the FCM registration token to a backend; currently does nothing.
     *
     * @param token The FCM registration token.
     */
    private fun sendRegistrationToServer(token: String) {

    }
}
