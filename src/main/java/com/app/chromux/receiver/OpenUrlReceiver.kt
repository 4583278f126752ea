/*
 * Turns broadcast requests to open a page into a launch of MainActivity. onReceive takes the URL
 * from the url extra for the app's own OPEN_URL action, or from the intent data for ACTION_VIEW.
 * openUrlInBrowser checks it with isValidUrl and starts the activity, and every rejected or
 * failing case ends in a short toast from showError.
 */
package com.app.chromux.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.app.chromux.MainActivity

class OpenUrlReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "OpenUrlReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val action = intent.action
            intent.setPackage(context.packageName)


            // Actions other than these two are ignored without a toast.
            when (action) {
                "com.app.chromux.OPEN_URL" -> {
                    val url = intent.getStringExtra("url")
                    if (!url.isNullOrEmpty()) {
                        openUrlInBrowser(context, url)
                    } else {
                        showError(context, "Invalid URL")
                    }
                }

                Intent.ACTION_VIEW -> {
                    val url = intent.dataString
                    if (!url.isNullOrEmpty()) {
                        openUrlInBrowser(context, url)
                    } else {
                        showError(context, "No URL provided")
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error in OpenUrlReceiver: ${e.message}", e)
            showError(context, "Failed to open URL")
        }
    }

    private fun openUrlInBrowser(context: Context, url: String) {
        try {
            if (!isValidUrl(url)) {
                showError(context, "Invalid URL format")
                return
            }

            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
            // context, and CLEAR_TOP removes activities above an existing MainActivity in its
            // task. The URL travels both as the intent data and as the open_url extra.
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
                putExtra("open_url", url)
            }

            context.startActivity(mainIntent)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to open URL: ${e.message}", e)
            showError(context, "Failed to open URL in browser")
        }
    }


    /**
     * Accepts only the http or https scheme, compared case-insensitively, with a non-empty host.
     * An https address with a host passes, while a file: URI with an empty host or any ftp: URI is
     * rejected.
     */
    private fun isValidUrl(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            val host = uri.host

            (scheme == "http" || scheme == "https") && !host.isNullOrEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Toast failures are logged and swallowed, so showError can be called from catch blocks
     * without throwing again.
     */
    private fun showError(context: Context, message: String) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show error toast: ${e.message}")
        }
    }
}
