/*
 * One saved deal: the product as it was saved (its isTracked flag turns price tracking on) and the
 * time it was saved, in milliseconds.
 */
package unnamed

import com.app.chromux.store.model.Product

data class SavedDeal(
    val product: Product,
    val timestamp: Long = System.currentTimeMillis()
)
