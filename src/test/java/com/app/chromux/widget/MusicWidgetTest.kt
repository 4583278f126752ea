/*
 * The music widget: VideoPlayerService's playback state reaches the widget through the
 * UPDATE_STATE broadcast, and the widget's buttons start the service with its actions.
 */
package com.app.chromux.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.R
import com.app.chromux.VideoPlayerService
import com.app.chromux.installStartupProvider
import com.app.chromux.runUi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicWidgetTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun widgetFollowsPlaybackAndItsButtonsDriveThePlayer() {
        installStartupProvider()
        // IS_SERVICE_RUNNING is a static flag; clearing it makes the widget start from the stopped
        // state whatever earlier tests left behind.
        VideoPlayerService.IS_SERVICE_RUNNING = false
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MusicWidgetProvider::class.java, R.layout.widget_music_player)
        // Both helpers fetch the widget's view anew on each call, so they see the latest update
        // pushed to it.
        fun text(viewId: Int) = widgets.getViewFor(id).findViewById<TextView>(viewId).text.toString()
        fun press(viewId: Int) { widgets.getViewFor(id).findViewById<View>(viewId).performClick(); runUi() }
        assertEquals("Chromux Music", text(R.id.widget_title))
        assertEquals("Tap play to start", text(R.id.widget_subtitle))

        val service = Robolectric.buildService(VideoPlayerService::class.java).create()
        // A web-mode play command with a title turns the widget to "Radio Live" and "Now Playing"
        // once the UI queue runs.
        service.withIntent(Intent(app, VideoPlayerService::class.java).setAction("play")
            .putExtra("web_mode", true).putExtra("video_title", "Radio Live")).startCommand(0, 1)
        runUi()
        assertEquals("Radio Live", text(R.id.widget_title))
        assertEquals("Now Playing", text(R.id.widget_subtitle))

        // nextStartedService returns null once the queue is empty, which ends the sequence, so the
        // next read sees only the widget's intent.
        generateSequence { shadowOf(app).nextStartedService }.count() // drop what came before
        press(R.id.widget_btn_play)
        // While playing, the play button sends "pause" to the service rather than "play".
        assertEquals("pause", shadowOf(app).nextStartedService.action)
        press(R.id.widget_btn_next)
        assertEquals("next", shadowOf(app).nextStartedService.action)
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        // Tapping the title opens the video player activity.
        press(R.id.widget_title)
        assertEquals(AdvancedVideoPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // After a close command, the widget goes back to the stopped title, and its play button
        // again sends "play".
        service.withIntent(Intent(app, VideoPlayerService::class.java).setAction("close")).startCommand(0, 2)
        runUi()
        assertEquals("Chromux Music", text(R.id.widget_title))
        press(R.id.widget_btn_play)
        assertEquals("play", shadowOf(app).nextStartedService.action)
    }
}
