package unnamed

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import com.app.chromux.R

/**
 * A click listener shared by many CustomVideoControls buttons, where the action code picks what a
 * click does. Most codes call the matching optional callback on the owner and do nothing if it is
 * unset, and a few pulse the clicked view first. Code 0 builds and shows the overflow popup, and
 * code 1 toggles the lock itself, so those two work on the owner's views directly.
 */
class ControlsClickListener(
    private val owner: CustomVideoControls,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // More / Overflow click
            0 -> {
                // The clicked view anchors the popup; a null view throws NullPointerException
                // here.
                v!!
                // The overflow menu does not open while the controls are locked.
                if (owner.isLocked) return
                try {
                    val popup = PopupMenu(owner.activity, v)
                    // The 8D Audio item carries a check mark while 8D audio is on.
                    val eightDLabel = if (owner.isEightDEnabled()) "8D Audio ✓" else "8D Audio"
                    popup.menu.add(0, 1, 0, eightDLabel)
                    popup.menu.add(0, 2, 0, "Subtitles")
                    popup.menu.add(0, 3, 0, "Audio Track")
                    popup.menu.add(0, 4, 0, "Rotation")

                    // Each item calls the owner's callback; 8D switches to the opposite state.
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            1 -> owner.onEightD?.invoke(!owner.isEightDEnabled())
                            2 -> owner.onSubtitle?.invoke()
                            3 -> owner.onAudioTrack?.invoke()
                            4 -> owner.onRotation?.invoke()
                        }
                        true
                    }

                    // A popup without an anchor is refused with an IllegalStateException; the
                    // throw is caught below and only logged, like any other failure while
                    // building the menu.
                    popup.show()
                } catch (e: Exception) {
                    Log.e("CustomVideoControls", "Error showing popup menu", e)
                }
            }

            // Lock
            1 -> {
                // The flag flips before the container check, so if customControlsContainer is not a
                // ViewGroup the lock state changes but no view is updated.
                owner.isLocked = !owner.isLocked
                val container = owner.customControlsContainer as? ViewGroup ?: return

                val topControlsL = container.getChildAt(0)
                val topControlsScrollL = container.findViewById<View>(R.id.top_controls_scroll)
                val centerControlsL = container.getChildAt(4)
                val bottomControlsL = container.getChildAt(5)

                // Locking hides the control groups and tints the lock button red. top_bar is set
                // INVISIBLE so it keeps its space, while the others are set GONE. Unlocking makes
                // them all visible and clears the tint.
                if (owner.isLocked) {
                    owner.lockButton?.setImageResource(R.drawable.ic_lock)
                    owner.lockButton?.background?.setTint(Color.parseColor("#E53935"))
                    container.findViewById<View>(R.id.top_bar)?.visibility = View.INVISIBLE
                    container.findViewById<View>(R.id.top_controls_scroll)?.visibility = View.GONE
                    container.findViewById<View>(R.id.center_controls)?.visibility = View.GONE
                    container.findViewById<View>(R.id.bottom_controls)?.visibility = View.GONE
                    com.google.android.material.snackbar.Snackbar.make(owner.playerView, "Controls Locked", com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show()
                } else {
                    owner.lockButton?.setImageResource(R.drawable.ic_lock_open)
                    owner.lockButton?.background?.setTintList(null)
                    container.findViewById<View>(R.id.top_bar)?.visibility = View.VISIBLE
                    container.findViewById<View>(R.id.top_controls_scroll)?.visibility = View.VISIBLE
                    container.findViewById<View>(R.id.center_controls)?.visibility = View.VISIBLE
                    container.findViewById<View>(R.id.bottom_controls)?.visibility = View.VISIBLE
                    com.google.android.material.snackbar.Snackbar.make(owner.playerView, "Unlocked", com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show()
                }
            }

            2 -> {
                // The press animation runs before the callback and needs the clicked view to be
                // non-null.
                owner.animatePress(v!!)
                owner.onControlsShown?.invoke()
            }

            // Resize
            4 -> {
                owner.onResize?.invoke()
            }

            // Previous track
            8 -> {
                owner.onPrevious?.invoke()
            }

            // Next track
            9 -> {
                owner.onNext?.invoke()
            }

            // Play / Pause
            7 -> {
                owner.onPlayPause?.invoke()
            }

            // Speed
            6 -> {
                owner.animatePress(v!!)
                owner.onSpeed?.invoke()
            }

            // PiP
            12 -> {
                owner.onPip?.invoke()
            }

            // Screenshot
            11 -> {
                owner.onScreenshot?.invoke()
            }

            // Subtitle
            5 -> {
                owner.animatePress(v!!)
                owner.onSubtitle?.invoke()
            }

            // Rotation
            10 -> {
                owner.onRotation?.invoke()
            }

            // Lock (direct)
            3 -> {
                owner.onLock?.invoke()
            }

            // Background play
            else -> {
                // Every code not listed above, including 13 and higher, falls through to
                // background play.
                owner.onBackgroundPlay?.invoke()
            }
        }
    }
}
