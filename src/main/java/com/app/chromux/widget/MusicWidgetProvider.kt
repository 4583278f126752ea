/*
 * Builds and pushes the RemoteViews for a music-player home-screen widget. The title, subtitle and
 * play/pause icon come from a playing flag, and the buttons start VideoPlayerService with the
 * action strings "play", "pause", "prev" or "next". The widget is redrawn on a system update,
 * using the service-running flag and a fixed title, or on an ACTION_UPDATE_STATE broadcast
 * carrying "title" and "isPlaying" extras, which refreshes every placed instance. Tapping the logo
 * or title opens the player activity while the service runs, and the main activity otherwise.
 */
package com.app.chromux.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.MainActivity
import com.app.chromux.R
import com.app.chromux.VideoPlayerService

/**
 * App Widget Provider for the Chromux Music Player.
 * Displays the current title and playback state with play/pause, previous and next controls.
 */
class MusicWidgetProvider : AppWidgetProvider() {

    companion object {
        const val ACTION_UPDATE_STATE = "com.app.chromux.widget.UPDATE_STATE"

        const val NO_FLAGS = 0

        /**
         * Rebuilds the whole RemoteViews each time, so every call sets text, icon and all click
         * targets from scratch.
         */
        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, title: String, isPlaying: Boolean) {
            val views = RemoteViews(context.packageName, R.layout.widget_music_player)

            // 1. Set texts
            views.setTextViewText(R.id.widget_title, title)
            val subtitle = if (isPlaying) {
                "Now Playing"
            } else {
                "Tap play to start"
            }
            views.setTextViewText(R.id.widget_subtitle, subtitle)

            // 2. Set toggle button state
            val playPauseIcon = if (isPlaying) {
                R.drawable.ic_pause
            } else {
                R.drawable.ic_play
            }
            views.setImageViewResource(R.id.widget_btn_play, playPauseIcon)

            // 3. Set click intents for remote control actions
            createServiceIntent(context, if (isPlaying) {
                "pause"
            } else {
                "play"
            }, 101).let {
                // The play and pause actions share request code 101. FLAG_UPDATE_CURRENT refreshes
                // an existing matching PendingIntent instead of leaving its old contents.
                views.setOnClickPendingIntent(
                    R.id.widget_btn_play,
                    it
                )
            }
            views.setOnClickPendingIntent(R.id.widget_btn_prev, createServiceIntent(context, "prev", 102))
            views.setOnClickPendingIntent(R.id.widget_btn_next, createServiceIntent(context, "next", 103))

            // 4. Click on the logo or title to open the active player or main activity
            val cls = if (VideoPlayerService.IS_SERVICE_RUNNING) {
                AdvancedVideoPlayerActivity::class.java
            } else {
                MainActivity::class.java
            }
            val openAppIntent = Intent(context, cls)
            // Start in a new task, clearing anything above an existing instance
            openAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // FLAG_IMMUTABLE fixes the intent so the launcher cannot change it; newer Android
            // versions require PendingIntents to declare their mutability.
            val openAppPendingIntent = PendingIntent.getActivity(
                context,
                100,
                openAppIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.widget_logo, openAppPendingIntent)
            views.setOnClickPendingIntent(R.id.widget_title, openAppPendingIntent)

            // 5. Final update
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Each button gets its own request code, 101–103, and the action string tells the service
         * which command to run.
         */
        fun createServiceIntent(context: Context, action: String, requestCode: Int): PendingIntent {
            val intent = Intent(context, VideoPlayerService::class.java).apply {
                this.action = action
            }
            // From Android O on, the service is started as a foreground service
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, a service started from the background must be started as
                // a foreground service.
                PendingIntent.getForegroundService(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getService(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }
    }

    /**
     * Treats a running service as playing and shows a fixed title, since no track information is
     * available on a system update.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Use the service state and the default title
        val isPlaying = VideoPlayerService.IS_SERVICE_RUNNING
        val lastTitle = "Chromux Music"

        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, lastTitle, isPlaying)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass turns standard widget broadcasts into calls such as onUpdate; only the
        // custom action is handled here.
        super.onReceive(context, intent)
        if (intent.action == ACTION_UPDATE_STATE) {
            // Falls back to the default title and to not playing when the extras are missing.
            val title = intent.getStringExtra("title") ?: "Chromux Music"
            val isPlaying = intent.getBooleanExtra("isPlaying", false)

            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetComponent = ComponentName(context, MusicWidgetProvider::class.java)
            // An empty array, meaning no widget is placed, makes the loop below do nothing.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)

            for (id in appWidgetIds) {
                updateWidget(context, appWidgetManager, id, title, isPlaying)
            }
        }
    }
}
