/*
 * Picks one random feature tip each time the worker runs and posts it as a notification; tapping
 * it opens the main activity with a boolean extra that names the screen to show. doWork draws from
 * the two tip lists joined together, then showNotification registers the channel, builds the
 * PendingIntent, chooses a small icon from the extra key and posts. The hashCode of the title is
 * both the notification id and the PendingIntent request code. So the same tip replaces its
 * earlier post, while tips with different titles normally get their own slots.
 */
package com.app.chromux.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeatureDiscoveryWorker(private val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    // Each tip: extra key opened by the notification, title, message
    private val webTips = listOf(
        Triple("OPEN_ADBLOCK", "Ads? We don't know her 💅", "Your AdBlocker already blocked thousands of ads. Check your stats — they're impressive."),
        Triple("OPEN_ADBLOCK", "Clean browsing only ✨", "YouTube without ads? That's a normal day for Chromux users. You're welcome 🛡️"),
        Triple("OPEN_SETTINGS_PRIVACY", "Ghost mode activated 👻", "Enable Anti-Fingerprinting to become untraceable online. Your privacy, your rules."),
        Triple("OPEN_SETTINGS_PRIVACY", "Stop the trackers 🛑", "302 companies tried to track you last week. Chromux said: NO 🚫"),
        Triple("OPEN_SETTINGS_PRIVACY", "Secure DNS is goated 🐐", "One tap to encrypt every DNS query via Cloudflare. Nobody sees what you search."),
        Triple("OPEN_SETTINGS_PRIVACY", "IP Masking ON 🎭", "Your real IP is hidden. WebRTC leaks? Blocked. You're browsing like a phantom."),
        Triple("OPEN_ADBLOCK", "Zero ads, maximum speed 🚀", "Websites load 30% faster without ads. Your AdBlocker is doing the heavy lifting.")
    )

    /**
     * doWork joins this list after webTips, so each of the fourteen tips has an equal
     * one-in-fourteen chance per run.
     */
    private val vaultAndMediaTips = listOf(
        Triple("OPEN_VAULT", "Hide your sus files 🤫", "Got screenshots you don't want anyone to see? Vault protects them with a PIN lock."),
        Triple("OPEN_VAULT", "Main character energy 💅", "Secure your pics in the Vault. Nobody's getting access without YOUR pin."),
        Triple("OPEN_MEDIA", "Vibe check passed 🎶", "8D Audio makes your headphones feel like a concert hall. Try it tonight 🎧"),
        Triple("OPEN_MEDIA", "Binge-watching mode ON 🍿", "Advanced Video Player + floating window = multitasking legend. Watch while texting."),
        Triple("OPEN_MEDIA", "Late night vibes 🌙", "Turn on background play, lock your phone, and just listen. Pure aesthetic."),
        Triple("OPEN_VAULT", "Vault check 🫡", "New files to hide? Stash 'em in the vault before someone borrows your phone 😏"),
        Triple("OPEN_MEDIA", "DJ mode unlocked 🎧", "Equalizer + 8D Audio + background play = your personal music universe.")
    )

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Both lists are non-empty, so random cannot throw here. Each run draws independently, so
        // the same tip can come up on two runs in a row.
        val (action, title, message) = (webTips + vaultAndMediaTips).random()
        showNotification(action, title, message, title.hashCode())
        Result.success()
    }

    private fun showNotification(action: String, title: String, message: String, notificationId: Int) {
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created on every post; creating a channel id that already exists keeps
        // any settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "App Tips & Features", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Discover hidden features and pro tips"
            manager.createNotificationChannel(channel)
        }

        val intent = Intent(appContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The action string itself is the extra key, with value true. The per-title request code
        // keeps tips with different titles from overwriting each other's extras under
        // FLAG_UPDATE_CURRENT.
        intent.putExtra(action, true)
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Each of the four action keys maps to its own drawable. The app-icon fallback is never
        // reached by the current tip lists, since every tip uses one of these four keys.
        val icon = when (action) {
            "OPEN_SETTINGS_PRIVACY" -> R.drawable.ic_security
            "OPEN_ADBLOCK" -> R.drawable.ic_block
            "OPEN_MEDIA" -> R.drawable.ic_play_arrow
            "OPEN_VAULT" -> R.drawable.ic_vault_new
            else -> R.drawable.ic_chromux
        }

        val builder = NotificationCompat.Builder(appContext, CHANNEL_ID)
        builder.setSmallIcon(icon)
        builder.setContentTitle(title)
        builder.setContentText(message)
        val textStyle = NotificationCompat.BigTextStyle()
        textStyle.bigText(message)
        builder.setStyle(textStyle)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        val notification = builder.build()
        manager.notify(notificationId, notification)
    }

    companion object {
        private const val CHANNEL_ID = "feature_discovery_channel"
    }
}
