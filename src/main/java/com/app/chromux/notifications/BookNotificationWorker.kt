/*
 * Polls a remote JSON endpoint from a background worker and, when it returns both a title and a
 * message, posts one book notification that opens the main activity on its books tab. doWork runs
 * runBookNotificationWork (BookNotificationWork) on the IO dispatcher: it skips the quiet hours and
 * a disabled book_notifications_enabled switch, calls fetchNotificationJson, and posts only an id
 * newer than last_seen_notification_id, with fetchBitmap if there is an image field, then
 * showNotification. Each network helper returns null instead of throwing; an exception elsewhere is
 * retried up to three attempts. The fixed BOOK_NOTIF_ID is both the notification id and the
 * PendingIntent request code, so each new post replaces the one before it.
 */
package com.app.chromux.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.runBookNotificationWork
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class BookNotificationWorker(
    val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Success is returned even when nothing is fetched or shown, so WorkManager does not retry
     * this run; for example, a 404 gives a null JSON and no notification. A missing or failed
     * image only drops the picture, because fetchBitmap returns null.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        runBookNotificationWork(this@BookNotificationWorker)
    }

    /**
     * Downloads and decodes an image with five-second connect and read timeouts. A non-200 status,
     * an exception or a stream that cannot be decoded leaves the result null, and finally always
     * disconnects.
     */
    fun fetchBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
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
    fun fetchNotificationJson(): JSONObject? {
        var json: JSONObject? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(NOTIFICATIONS_ENDPOINT).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.requestMethod = "GET"
            connection.connect()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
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

    fun showNotification(title: String, message: String, bitmap: Bitmap?) {
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 on, and there the channel must be
        // registered before notify, or the post is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(BOOK_CHANNEL_ID, "Book Alerts", NotificationManager.IMPORTANCE_DEFAULT)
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

        val builder = NotificationCompat.Builder(appContext, BOOK_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ic_chromux)
        builder.setContentTitle("📚 $title")
        builder.setContentText(message)
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)

        // When an image arrived, the picture style replaces the big-text style set above, and the
        // bitmap also serves as the collapsed large icon. The expanded large icon is cleared and
        // marked as set, so only the picture shows when expanded.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
            val pictureStyle = NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null as Bitmap?)
                .setSummaryText(message)
                .setBigContentTitle("📚 $title")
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
