/*
 * Touch gestures of AdvancedVideoPlayerActivity's video over its gesture overlay, while the player
 * controls are hidden: a tap shows the controls, a double tap seeks 10 s back or forward by the
 * side tapped, and a horizontal fling seeks 10 s through the controls' onSeek. With the controls
 * shown, onDown declines the touch so it reaches the PlayerView and its buttons. A seek shows the
 * feedback panel (gesture_feedback_card) with the seek icon (mirrored for back) and text; the
 * panel is reset by TaskRunnable kind 20 shortly after.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.R
import kotlin.math.abs

class GestureControls(private val activity: AdvancedVideoPlayerActivity, private val overlay: View) {

    val panelView: View? = activity.findViewById(R.id.gesture_feedback_card)
    val iconView: ImageView? = activity.findViewById(R.id.gesture_icon)
    private val textView: TextView? = activity.findViewById(R.id.gesture_text)
    private val resetPanel = TaskRunnable(this, 20)

    private val detector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = !activity.playerView.isControllerFullyVisible

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            PlayerActionLambda(activity, 12)()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val forward = e.x > overlay.width / 2
            PlayerToggleHandler(activity, 2)(forward)
            showSeekFeedback(forward)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) <= abs(velocityY)) return false
            val forward = velocityX > 0
            activity.customControls.onSeek?.invoke(if (forward) 10000L else -10000L)
            showSeekFeedback(forward)
            return true
        }
    })

    init {
        overlay.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    private fun showSeekFeedback(forward: Boolean) {
        activity.handler.removeCallbacks(resetPanel)
        panelView?.visibility = View.VISIBLE
        iconView?.setImageResource(android.R.drawable.ic_media_ff)
        iconView?.scaleX = if (forward) 1f else -1f
        textView?.text = if (forward) "+10s" else "-10s"
        iconView?.animate()?.translationX(if (forward) 16f else -16f)?.setDuration(300)?.start()
        activity.handler.postDelayed(resetPanel, 800)
    }
}
