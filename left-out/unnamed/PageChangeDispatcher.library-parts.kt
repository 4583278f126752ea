/*
 * Left out of the build: unnamed/PageChangeDispatcher.kt as first recovered (the whole file is
 * kept here as it was). Mode 0 (the no-argument constructor and the fan-out over a callback list)
 * is viewpager2's CompositeOnPageChangeCallback, which the served library holds; nothing in the app
 * constructs it. Modes 1 (AdvancedVideoPlayerActivity image pager) and 2 (PhotoViewerActivity)
 * stay in pending/unnamed/PageChangeDispatcher.kt.
 */
/*
 * Routes pager page events to one of three destinations chosen by a mode that is fixed at
 * construction. Mode 0 holds a list of callbacks and forwards every event to each of them in
 * order. Mode 1 drives an AdvancedVideoPlayerActivity, and any other mode drives a
 * PhotoViewerActivity. Those two react only to page selection. The single target field holds
 * whichever object the mode needs and is cast back on each event.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.PhotoViewerActivity
import com.bumptech.glide.Glide
import java.util.ConcurrentModificationException

class PageChangeDispatcher : PageChangeCallback {

    private val mode: Int
    /**
     * Holds either the callback list or the activity; its runtime type must match mode, or the
     * casts below throw ClassCastException.
     */
    private val target:Any

    /**
     * The no-argument form always builds the fan-out list, which starts empty with room for three
     * callbacks.
     */
    constructor() {
        mode = 0
        target = ArrayList<PageChangeCallback>(3)
    }

    constructor(activity: AppCompatActivity, mode: Int) {
        target = activity
        this.mode = mode
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (mode) {
            0-> {
                try {
                    // Changing the list while this loop iterates trips the iterator's
                    // ConcurrentModificationException, which is rethrown as IllegalStateException.
                    for (callback in (target

                            as MutableList<PageChangeCallback>)) {
                        callback.onPageScrollStateChanged(state)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
            else -> {

            }
        }

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        when (mode) {
            0-> {
                try {
                    for (callback in (target

                            as MutableList<PageChangeCallback>)) {
                        callback.onPageScrolled(
                            position,
                            positionOffset,
                            positionOffsetPixels
                        )
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
            else -> {
            }
        }

    }

    override fun onPageSelected(position: Int) {

        when (mode) {
            0 -> {
                try {
                    for (callback in (target

                            as MutableList<PageChangeCallback>)) {
                        callback.onPageSelected(position)
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported",
                        e
                    )
                }
            }
            1 ->  {
                val p = target as AdvancedVideoPlayerActivity
                // playlistUrls must be non-null, and a position past its end throws. A missing
                // title falls back to a one-based label, so position 2 shows "Image 3".
                p.videoUrl = p.playlistUrls!![position]
                p.videoTitle = p.playlistTitles?.getOrNull(position)
                    ?: "Image ${position + 1}"

                p.tvImageTitle.text = p.videoTitle


                // Load the selected image into the blurred background view
                try {
                    // The image load is skipped once the activity is finishing or destroyed, and
                    // any load error is swallowed so a page change never crashes.
                    if (!(target
                                as AdvancedVideoPlayerActivity).isDestroyed
                        && !(target
                                as AdvancedVideoPlayerActivity).isFinishing) {

                        (Glide.c(p)
                            .get(p)
                            .load(p.videoUrl)
                            .applyDefaults() as ImageRequestBuilder)
                            .into(p.ivImageBlurBg)
                    }
                } catch (_: Exception) {}
            }
            else -> {
                (target as PhotoViewerActivity).updateUI(position)
            }
        }
    }
}
