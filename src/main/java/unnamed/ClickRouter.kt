/*
 * Routes a view click to one of several handlers chosen by the integer kind, casting the stored
 * target to the type that handler needs. The kind fixed at construction picks the branch, so a
 * target whose type does not match its kind fails with ClassCastException only when the click
 * happens, not when the listener is built. A kind outside 0 to 8 does nothing.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.DownloadsFragment
import com.app.chromux.EqualizerActivity
import com.app.chromux.VaultFragment
import com.app.chromux.store.ProductDetailsBottomSheet
import com.app.chromux.store.SavedDealsBottomSheet

class ClickRouter(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> AdvancedVideoPlayerActivity.onPlayerControlClick(target as ExoPlayer, view)
            1 -> AdvancedVideoPlayerActivity.PhotoPagerAdapter.onPhotoClick(target as AdvancedVideoPlayerActivity.PhotoPagerAdapter, view)
            2 -> (target as DownloadsFragment).showClearAllDialog()
            3 -> EqualizerActivity.onBackClicked(target as EqualizerActivity, view)
            // For kind 4 the target is a no-argument lambda rather than a component.
            4 -> (target as () -> Unit).invoke()
            5 -> (target as DialogInterface).dismiss()
            6 -> (target as VaultFragment).parentFragmentManager.popBackStack()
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
        }
    }
}
