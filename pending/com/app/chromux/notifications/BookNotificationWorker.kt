/*
 * Polls a remote JSON endpoint from a background worker and, when it returns both a title and a
 * message, posts one book notification that opens the main activity on its books tab. doWork runs
 * on the IO dispatcher and calls fetchNotificationJson, then fetchBitmap if there is an image
 * field, then showNotification. Each network helper returns null instead of throwing, so every
 * path ends in Result.success. The fixed BOOK_NOTIF_ID is both the notification id and the
 * PendingIntent request code, so each new post replaces the one before it.
 */
package com.app.chromux.notifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.graphics.drawable.IconCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.BigPictureStyleBuilder
import unnamed.BigTextStyleBuilder
import unnamed.ChannelHelper
import unnamed.NotificationBuilder
import unnamed.NotificationChannelFactory
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class BookNotificationWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Success is returned even when nothing is fetched or shown, so WorkManager does not retry
     * this run; for example, a 404 gives a null JSON and the worker ends on the next line with no
     * notification.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val json = fetchNotificationJson() ?: return@withContext Result.success()
        val title = json.optString("title")
        val message = json.optString("message")
        // optString gives an empty string for a missing key, so both fields must be present and
        // non-empty before anything is posted.
        if (title.isEmpty() || message.isEmpty()) return@withContext Result.success()
        val imageUrl = json.optString("image")
        // A missing or failed image only drops the picture, because fetchBitmap returns null; the
        // text notification is still posted.
        val bitmap = if (imageUrl.isNotEmpty()) fetchBitmap(imageUrl) else null
        showNotification(title, message, bitmap)
        Result.success()
    }

    /**
     * Downloads and decodes an image with five-second connect and read timeouts. A non-200 status,
     * an exception or a stream that cannot be decoded leaves the result null, and finally always
     * disconnects.
     */
    private fun fetchBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            if (connection.responseCode == 200) {
                bitmap = BitmapFactory.decodeStream(connection.inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        return bitmap
    }

    /**
     * Sends a GET with ten-second timeouts and parses the whole UTF-8 body as one JSON object. A
     * non-200 status, a network error or malformed JSON all return null, since JSONException is
     * caught with the other exceptions.
     */
    private fun fetchNotificationJson(): JSONObject? {
        var json: JSONObject? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(NOTIFICATIONS_ENDPOINT).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            connection.connect()
            if (connection.responseCode == 200) {
                val text = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8)).use { it.readText() }
                json = JSONObject(text)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        return json
    }

    private fun showNotification(title: String, message: String, bitmap: Bitmap?) {
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 on, and there the channel must be
        // registered before notify, or the post is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelHelper.prepareChannel()
            val channel = NotificationChannelFactory.createBookChannel()
            NotificationChannelFactory.configureChannel(channel)
            manager.createNotificationChannel(channel)
        }

        val intent = Intent(appContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("OPEN_BOOKS_TAB", true)
        // With FLAG_UPDATE_CURRENT and a fixed request code, repeated posts reuse one
        // PendingIntent and refresh its extras.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            BOOK_NOTIF_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationBuilder(appContext, BOOK_CHANNEL_ID)
        builder.notification.icon = R.drawable.ic_chromux
        builder.contentTitle = NotificationBuilder.limitLength("📚 $title")
        builder.contentText = NotificationBuilder.limitLength(message)
        val textStyle = BigTextStyleBuilder(0)
        textStyle.bigText = NotificationBuilder.limitLength(message)
        builder.setStyle(textStyle)
        builder.priority = 0
        builder.contentIntent = pendingIntent
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

        // When an image arrived, the picture style replaces the big-text style set above, and the
        // bitmap also serves as the collapsed large icon. The expanded large icon is cleared and
        // marked as set, so only the picture shows when expanded.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            val pictureStyle = BigPictureStyleBuilder()
            pictureStyle.picture = IconCompat.createWithBitmap(bitmap)
            pictureStyle.bigLargeIcon = null
            pictureStyle.bigLargeIconSet = true
            pictureStyle.setSummaryText(message)
            pictureStyle.setBigContentTitle("📚 $title")
            builder.setStyle(pictureStyle)
        }

        manager.notify(BOOK_NOTIF_ID, builder.build())
    }

    companion object {
        private const val BASE_URL = "https://notifications.example"
        private const val NOTIFICATIONS_ENDPOINT = "$BASE_URL/api/notifications.json"
        private const val BOOK_CHANNEL_ID = "book_alerts_channel"
        private const val BOOK_NOTIF_ID = 1002
    }
}
