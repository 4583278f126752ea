/*
 * Invoked with a deal and its new tracking flag. It clears the manager's cachedDeals and loads the
 * saved deals. It then sets isTracked on the first deal with the same product URL and saves the
 * list. The toast shows whether or not a match was found.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.store.SavedDealsBottomSheet

class DealTrackingToggle(
    private val sheet: SavedDealsBottomSheet
) : Function2<SavedDeal, Boolean, Unit> {

    override fun invoke(deal: SavedDeal, isTracked: Boolean) {
        val manager = sheet.savedDealsManager
        val productUrl = deal.product.url

        manager.cachedDeals = null
        val deals = manager.getSavedDeals().toMutableList()
        val index = deals.indexOfFirst { it.product.url == productUrl }
        if (index != -1) {
            deals[index].product.isTracked = isTracked
            manager.saveDeals(deals)
        }

        Toast.makeText(
                sheet.requireContext(),
                if (isTracked) "Tracking Price Drops 🔔" else "Tracking Stopped 🔕",
                Toast.LENGTH_SHORT
            )
            .show()
    }
}
