/*
 * PriceAlertWorker's job: for every saved deal whose price tracking is on, asks the price service
 * for the live price of the deal's title (fetchLivePrice). When that price is below the saved one,
 * it posts a price-drop notification that opens the deal's URL and stores the new price, so the
 * same drop is not announced twice. Prices are compared by their digits, as parseProducts reads
 * them. A deal whose live price cannot be had is skipped.
 */
package unnamed

import androidx.work.ListenableWorker
import com.app.chromux.store.PriceAlertWorker

class FetchPriceBlock(private val worker: PriceAlertWorker) {

    fun run(): ListenableWorker.Result {
        val manager = SavedDealsManager(worker.applicationContext)
        val deals = manager.getSavedDeals().toMutableList()
        var changed = false
        for ((index, deal) in deals.withIndex()) {
            val product = deal.product
            if (!product.isTracked) continue
            val livePrice = worker.fetchLivePrice(product.title) ?: continue
            val liveNumeric = livePrice.replace(Regex("[^0-9]"), "").toIntOrNull() ?: continue
            val savedNumeric = product.priceNumeric.takeIf { it > 0 }
                ?: product.price.replace(Regex("[^0-9]"), "").toIntOrNull()
                ?: continue
            if (liveNumeric < savedNumeric) {
                worker.showPriceDropNotification(
                    "${product.title} is now $livePrice (was ${product.price})",
                    product.url
                )
                deals[index] = deal.copy(product = product.copy(price = livePrice, priceNumeric = liveNumeric))
                changed = true
            }
        }
        if (changed) manager.saveDeals(deals)
        return ListenableWorker.Result.success()
    }
}
