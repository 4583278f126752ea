/*
 * Counts down a sleep timer, updating an on-screen label every second and pausing playback when
 * the time runs out.
 */
package unnamed

import android.os.CountDownTimer
import android.view.View

import com.app.chromux.AdvancedVideoPlayerActivity

import java.util.concurrent.TimeUnit

class SleepTimer(private val activity: AdvancedVideoPlayerActivity, durationInMillis: Long) : CountDownTimer(durationInMillis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // With 125,000 ms left, minutes is 2 and seconds is 125 % 60 = 5, shown as 02:05; minutes
        // does not wrap, so one hour shows as 60:00.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
        activity.tvSleepTimer?.apply {
            text = "🌙 ${String.format("%02d:%02d", minutes, seconds)}"
        }
    }

    override fun onFinish() {
        // Safe calls skip the pause when the service or player is gone, but the label is still
        // hidden and the snackbar still shown.
        activity.playerService?.player?.pause()
        activity.tvSleepTimer?.visibility = View.GONE
        activity.showSnackbar("💤 Sleep Timer: Music Paused")
    }
}
