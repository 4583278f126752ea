/*
 * Opens a saved deal's product URL in a new tab when the host is MainActivity, or through an
 * ACTION_VIEW intent otherwise, and dismisses the sheet in both cases.
 */
package unnamed

import com.app.chromux.MainActivity
import com.app.chromux.store.SavedDealsBottomSheet

class OpenDealAction(
    private val sheet: SavedDealsBottomSheet
) : (SavedDeal) -> Unit {
    override fun invoke(deal: SavedDeal) {
        // requireActivity throws if the sheet is no longer attached.
        val activity = sheet.requireActivity()
        val handled = (activity as? MainActivity)
        if (handled != null) {
            handled.handleTabSwitch(handled.addNewTab(deal.product.url, deal.product.title))
        } else {
            val intent = android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(deal.product.url)
            )
            sheet.startActivity(intent)
        }
        sheet.dismiss()
    }
}
