/*
 * Runs as a WorkManager coroutine worker that sends doWork's job to FetchPriceBlock on the IO
 * dispatcher. Two helpers are available to other code in the module: fetchLivePrice asks a remote
 * service for a product's current price by query, and showPriceDropNotification posts a
 * high-priority alert that opens MainActivity with the product URL.
 */
package com.app.chromux.store

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.app.chromux.MainActivity
import com.app.chromux.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import unnamed.FetchPriceBlock

class PriceAlertWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Running the block on Dispatchers.IO keeps blocking network calls off the main thread.
     */
    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) { FetchPriceBlock(this@PriceAlertWorker).run() }

    internal fun fetchLivePrice(query: String): String? {
        return try {
            // Sends a POST with a JSON body like {"query": "..."}, waiting up to 10 seconds to
            // connect and 15 to read.
            val url = URL("https://price-service.example/api/check-price")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000

            val jsonPayload = JSONObject().put("query", query)
            // The body is written as UTF-8 bytes, and use closes the stream even if the write
            // fails.
            conn.outputStream.use { it.write(jsonPayload.toString().toByteArray()) }

            // The result is null on any non-200 status or when the response has no "price" key.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val response = conn.inputStream.bufferedReader().readText()
                val root = JSONObject(response)
                if (root.has("price")) {
                    root.getString("price")
                } else null
            } else null
        } catch (e: Exception) {
            // Any failure, including a timeout or malformed JSON, is logged and turned into null
            // rather than thrown.
            Log.e("PriceAlertWorker", "Error fetching live price", e)
            null
        }
    }

    internal fun showPriceDropNotification(message: String, productUrl: String) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "price_alerts"
        // Channels exist only from Android O on; creating one that already exists with the same id
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, "Price Drop Alerts", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("OPEN_URL", productUrl)
        }
        // Using the URL's hash as the request code gives each product its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite another product's OPEN_URL extra.
        val pendingIntent = PendingIntent.getActivity(
            context,
            productUrl.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_shopping_bag_outline)
            .setContentTitle("🚨 Price Drop Alert!")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The same hash is the notification id, so a new alert for the same URL replaces the
        // earlier one.
        notificationManager.notify(productUrl.hashCode(), notification)
    }
}
