/*
 * Fetches a URL with a GET request and stores the body as a timestamped PNG file, returning that
 * file. A non-200 response or any thrown exception ends in null.
 */
package unnamed

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

fun downloadGreetingImage(url: String, shared: Boolean, context: Context): File? {
    var connection: HttpURLConnection? = null
    try {
        connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.requestMethod = "GET"
        connection.connect()
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            // Shared downloads go under the app cache directory; others go to a folder in the
            // public Downloads directory.
            val dir = if (shared) {
                File(context.cacheDir, "shared_greetings").apply { mkdirs() }
            } else {
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Chromux_Greetings").apply { mkdirs() }
            }
            val fileName = "greeting_${System.currentTimeMillis()}.png"
            val file = File(dir, fileName)
            connection.inputStream.use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
            return file
        }
    } catch (e: Exception) {
        Log.e("AiCalendarViewModel", "Failed to download image", e)
    } finally {
        connection?.disconnect()
    }
    return null
}
