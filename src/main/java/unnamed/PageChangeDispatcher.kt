/*
 * Routes pager page selection to one of two destinations chosen by a mode that is fixed at
 * construction. Mode 1 drives an AdvancedVideoPlayerActivity, and any other mode drives a
 * PhotoViewerActivity. Both react only to page selection. The single target field holds the
 * activity and is cast back on each event.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.PhotoViewerActivity
import com.bumptech.glide.Glide

class PageChangeDispatcher : ViewPager2.OnPageChangeCallback {

    private val mode: Int
    /**
     * Holds the activity; its runtime type must match mode, or the casts below throw
     * ClassCastException.
     */
    private val target:Any

    constructor(activity: AppCompatActivity, mode: Int) : super() {
        target = activity
        this.mode = mode
    }

    override fun onPageSelected(position: Int) {

        when (mode) {
            1 ->  {
                val activity = target as AdvancedVideoPlayerActivity
                // playlistUrls must be non-null, and a position past its end throws. A missing
                // title falls back to a one-based label, so position 2 shows "Image 3".
                activity.videoUrl = activity.playlistUrls!![position]
                activity.videoTitle = activity.playlistTitles?.getOrNull(position)
                    ?: "Image ${position + 1}"

                activity.tvImageTitle.text = activity.videoTitle


                // Load the selected image into the blurred background view
                try {
                    // The image load is skipped once the activity is finishing or destroyed, and
                    // any load error is swallowed so a page change never crashes.
                    if (!activity.isDestroyed && !activity.isFinishing) {

                        Glide.with(activity)
                            .load(activity.videoUrl)
                            .centerCrop()
                            .into(activity.ivImageBlurBg)
                    }
                } catch (_: Exception) {}
            }
            else -> {
                (target as PhotoViewerActivity).updateUI(position)
            }
        }
    }
}
