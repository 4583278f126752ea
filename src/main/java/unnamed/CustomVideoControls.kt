/*
 * Binds the widgets of a PlayerView's custom control layout and routes taps on them to callbacks
 * that the owner assigns. findViews looks up each control by id; when one is missing, a new
 * unattached view built from the activity takes its place, so the lateinit fields are always set
 * and later calls never crash. setClickListeners then wires each button to a short press animation
 * followed by its callback. The update methods push player state (playing, full screen, speed)
 * back into icons and labels. Call findViews first: every other method except the callbacks reads
 * fields that it assigns.
 */
package unnamed

import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import com.app.chromux.R
import com.google.android.material.button.MaterialButton

/**
 * playerView is the root searched for every control id, and activity is the context for
 * placeholder views and is also what the back button finishes.
 */
class CustomVideoControls(val activity: AppCompatActivity, val playerView: PlayerView) {

    // Assigned in findViews()
    private lateinit var playButton: MaterialButton
    private lateinit var prevButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var fullScreenButton: ImageButton
    private lateinit var speedButton: MaterialButton
    private lateinit var subtitleButton: ImageButton
    private lateinit var rotationButton: ImageButton
    private lateinit var resizeButton: MaterialButton
    private lateinit var screenshotButton: ImageButton
    private lateinit var pipButton: ImageButton
    lateinit var bgPlayButton: ImageButton
    private lateinit var backButton: ImageButton
    lateinit var titleOverlay: TextView
    /**
     * These three have no placeholder; a null lockButton or topControlsScroll means the layout has
     * no such view, and the code uses safe calls on them.
     */
    var lockButton: ImageButton? = null
    private var topControlsScroll: View? = null
    var customControlsContainer: View? = null
    var isLocked = false

    // Callbacks
    var onPlayPause: (() -> Unit)? = null
    var onPrevious: (() -> Unit)? = null
    var onNext: (() -> Unit)? = null
    var onSeek: ((Long) -> Unit)? = null
    var onFullScreen: (() -> Unit)? = null
    var onSpeed: (() -> Unit)? = null
    var onSubtitle: (() -> Unit)? = null
    var onRotation: (() -> Unit)? = null
    var onResize: (() -> Unit)? = null
    var onScreenshot: (() -> Unit)? = null
    var onPip: (() -> Unit)? = null
    var onBackgroundPlay: (() -> Unit)? = null
    var onSpeedSelected: ((Float) -> Unit)? = null
    var onLock: (() -> Unit)? = null
    var onControlsShown: (() -> Unit)? = null
    // Overflow menu (ControlsClickListener action 0): 8D toggle, audio track, and the 8D state for
    // its check mark
    var onEightD: ((Boolean) -> Unit)? = null
    var onAudioTrack: (() -> Unit)? = null
    var isEightDEnabled: () -> Boolean = { false }

    // Finds the controls, using placeholder views for missing ones to prevent crashes
    fun findViews() {
        // A placeholder is never added to any layout, so setting icons, text or listeners on it
        // succeeds but shows nothing. The log turns the id into its resource name with
        // getResourceName, which makes a missing view easy to find in logcat.
        playButton = playerView.findViewById(R.id.btn_play_pause) ?: MaterialButton(activity).also { Log.e("CustomVideoControls", "View not found: playButton (id=${activity.resources.getResourceName(R.id.btn_play_pause)})") }
        prevButton = playerView.findViewById(R.id.btn_prev) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: prevButton (id=${activity.resources.getResourceName(R.id.btn_prev)})") }
        nextButton = playerView.findViewById(R.id.btn_next) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: nextButton (id=${activity.resources.getResourceName(R.id.btn_next)})") }
        fullScreenButton = playerView.findViewById(R.id.btn_fullscreen) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: fullScreenButton (id=${activity.resources.getResourceName(R.id.btn_fullscreen)})") }
        speedButton = playerView.findViewById(R.id.btn_speed) ?: MaterialButton(activity).also { Log.e("CustomVideoControls", "View not found: speedButton (id=${activity.resources.getResourceName(R.id.btn_speed)})") }
        subtitleButton = playerView.findViewById(R.id.btn_subtitle) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: subtitleButton (id=${activity.resources.getResourceName(R.id.btn_subtitle)})") }
        rotationButton = playerView.findViewById(R.id.btn_rotation) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: rotationButton (id=${activity.resources.getResourceName(R.id.btn_rotation)})") }
        resizeButton = playerView.findViewById(R.id.btn_resize) ?: MaterialButton(activity).also { Log.e("CustomVideoControls", "View not found: resizeButton (id=${activity.resources.getResourceName(R.id.btn_resize)})") }
        screenshotButton = playerView.findViewById(R.id.btn_screenshot) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: screenshotButton (id=${activity.resources.getResourceName(R.id.btn_screenshot)})") }
        pipButton = playerView.findViewById(R.id.btn_pip) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: pipButton (id=${activity.resources.getResourceName(R.id.btn_pip)})") }
        bgPlayButton = playerView.findViewById(R.id.btn_bg_play) ?: ImageButton(activity).also { Log.e("CustomVideoControls", "View not found: bgPlayButton (id=${activity.resources.getResourceName(R.id.btn_bg_play)})") }
        val bufferingIndicator = playerView.findViewById<ProgressBar>(R.id.buffering_indicator) ?: ProgressBar(activity).also { Log.e("CustomVideoControls", "View not found: bufferingIndicator (id=${activity.resources.getResourceName(R.id.buffering_indicator)})") }

        // Top Bar Controls
        backButton = playerView.findViewById(R.id.btn_video_back) ?: ImageButton(activity)
        // Unlike the controls above, the top-bar views fall back to placeholders without logging
        // anything.
        titleOverlay = playerView.findViewById(R.id.tv_video_title_overlay) ?: TextView(activity)
        // May be null; the safe call below then leaves the menu without a listener.
        val menuButton = playerView.findViewById<ImageButton>(R.id.btn_video_menu)

        // Lock button
        lockButton = playerView.findViewById(R.id.btn_lock)
        topControlsScroll = playerView.findViewById(R.id.top_controls_scroll)
        // Falls back to an unattached View, so this field is non-null after findViews even though
        // it is declared nullable.
        customControlsContainer = playerView.findViewById(R.id.custom_controls_container) ?: View(activity)

        // A menu tap opens the overflow popup (8D Audio, Subtitles, Audio Track, Rotation).
        menuButton?.setOnClickListener(ControlsClickListener(this, 0))
        // The lock listener is attached here, not in setClickListeners, so it is active as soon as
        // findViews has run. It hides or shows the control groups itself.
        lockButton?.setOnClickListener(ControlsClickListener(this, 1)) // Lock trigger
    }

    /**
     * Each listener reads its callback property only at tap time, so callbacks can be assigned or
     * changed after this call. A tap on a button with no callback still plays the animation.
     * Calling this again replaces the earlier listeners.
     */
    fun setClickListeners() {
        playButton.setOnClickListener { animatePress(it); onPlayPause?.invoke() }
        prevButton.setOnClickListener { animatePress(it); onPrevious?.invoke() }
        nextButton.setOnClickListener { animatePress(it); onNext?.invoke() }
        fullScreenButton.setOnClickListener { animatePress(it); onFullScreen?.invoke() }
        speedButton.setOnClickListener { animatePress(it); onSpeed?.invoke() }
        subtitleButton.setOnClickListener { animatePress(it); onSubtitle?.invoke() }
        rotationButton.setOnClickListener { animatePress(it); onRotation?.invoke() }
        resizeButton.setOnClickListener {
            animatePress(it)
            onResize?.invoke()
        }
        screenshotButton.setOnClickListener { animatePress(it); onScreenshot?.invoke() }
        pipButton.setOnClickListener { animatePress(it); onPip?.invoke() }
        bgPlayButton.setOnClickListener { animatePress(it); onBackgroundPlay?.invoke() }
        // Back bypasses the callbacks and ends the activity directly.
        backButton.setOnClickListener { animatePress(it); activity.finish() }
    }

    fun updatePlayIcon(isPlaying: Boolean) {
        // The text is cleared so that the MaterialButton shows only the icon.
        playButton.text = ""
        playButton.setIconResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow)
    }

    fun updateFullScreenIcon(isFullScreen: Boolean) {
        // The content description changes together with the icon, so screen readers announce the
        // action the button now performs.
        fullScreenButton.contentDescription = if (isFullScreen) "Exit Full Screen" else "Full Screen"
        fullScreenButton.setImageResource(if (isFullScreen) R.drawable.ic_fullscreen_exit else R.drawable.ic_fullscreen)
    }

    fun updateSpeedLabel(speed: Float) {
        // Float.toString formats the label, so 1.5f becomes "1.5x" and 1f becomes "1.0x".
        speedButton.text = "${speed}x"
    }

    /**
     * Shrinks the view to 90% over 100 ms, then restores it over another 100 ms in the end action.
     * The click handlers call the callback right after starting this animation, so the callback
     * does not wait for the animation to finish.
     */
    fun animatePress(view: View) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }.start()
    }
}
