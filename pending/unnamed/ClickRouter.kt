/*
 * Routes a view click to one of several handlers chosen by the integer kind, casting the stored
 * target to the type that handler needs. The kind fixed at construction picks the branch, so a
 * target whose type does not match its kind fails with ClassCastException only when the click
 * happens, not when the listener is built. Any kind outside 0 to 8 falls through to the last
 * branch.
 */
package unnamed

import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.DownloadsFragment
import com.app.chromux.EqualizerActivity
import com.app.chromux.HomeFragment
import com.app.chromux.MainActivity
import com.app.chromux.VaultFragment
import com.app.chromux.store.ProductDetailsBottomSheet
import com.app.chromux.store.SavedDealsBottomSheet
import com.google.android.material.datepicker.MaterialDatePicker

class ClickRouter(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> AdvancedVideoPlayerActivity.onPlayerControlClick(target as ExoPlayer, view)
            1 -> AdvancedVideoPlayerActivity.PhotoPagerAdapter.onPhotoClick(target as AdvancedVideoPlayerActivity.PhotoPagerAdapter, view)
            2 -> DownloadsFragment.onClearButtonClicked(target as DownloadsFragment, view)
            3 -> EqualizerActivity.onBackClicked(target as EqualizerActivity, view)
            // For kind 4 the target is a no-argument lambda rather than a component.
            4 -> HomeFragment.onOverlayClicked(target as () -> Unit, view)
            5 -> MainActivity.dismissOnClick(target as DismissibleDialog, view)
            6 -> VaultFragment.onBackClick(target as VaultFragment, view)
            7 -> (target as ProductDetailsBottomSheet).dismiss()

            8 -> {
                val sheet = target as SavedDealsBottomSheet
                // Remove every saved deal, then refresh the sheet
                for (deal in sheet.savedDealsManager.getSavedDeals()) {
                    sheet.savedDealsManager.removeDeal(deal.product.url)
                }
                // refreshDeals runs once, after every removal has finished, and it still runs when
                // there were no saved deals.
                sheet.refreshDeals()
            }

            else -> MaterialDatePicker.h(target as MaterialDatePicker, view)
        }
    }
}
