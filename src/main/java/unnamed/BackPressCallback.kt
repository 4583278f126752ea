/*
 * Back handling of two app activities, picked by the mode that the constructor fixes: an
 * AdvancedVideoPlayerActivity (2) or an IncognitoActivity (any other value). handleOnBackPressed
 * casts target to the matching type, so the pairing made at construction must hold.
 */
package unnamed

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.IncognitoActivity
import com.app.chromux.R
import com.app.chromux.WebFragment

class BackPressCallback : OnBackPressedCallback {
    /**
     * Selects the branch in every handler and never changes after construction.
     */
    @JvmField
    val mode: Int
    /**
     * Each handler casts this object to the type that mode implies.
     */
    @JvmField
    val target: Any

    /**
     * The caller picks the branch: 2 treats the activity as AdvancedVideoPlayerActivity, and any
     * other value treats it as IncognitoActivity.
     */
    constructor(
        activity: AppCompatActivity,
        i: Int
    ) : super(true) {
        this.mode = i
        this.target = activity
    }

    override fun handleOnBackPressed() {
        when (this.mode) {
            2 -> {
                val activity = this.target as AdvancedVideoPlayerActivity
                // A back press first leaves full screen; only a press made outside full screen
                // finishes the activity.
                if (activity.isFullScreen) {
                    activity.exitFullScreen()
                } else {
                    activity.finish()
                }
            }
            else -> {
                val activity = this.target as IncognitoActivity
                val fragment = activity.supportFragmentManager
                    .findFragmentById(R.id.incognito_fragment_container)
                // The activity finishes when the container is empty, holds a fragment that is not
                // a WebFragment, or holds a WebFragment whose onBackPressed returns false.
                if (fragment !is WebFragment || !fragment.onBackPressed()) {
                    activity.finish()
                }
            }
        }
    }
}
