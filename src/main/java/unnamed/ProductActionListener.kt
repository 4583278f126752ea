/*
 * Handles a click on the product details sheet in one of two modes fixed by which constructor is
 * used. Mode 0 opens the product's link and any other mode stores the product as a saved deal.
 * Both paths end by dismissing the sheet, and both rely on the sheet still being attached when
 * clicked, since requireActivity and requireContext throw otherwise.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.app.chromux.MainActivity
import com.app.chromux.store.ProductDetailsBottomSheet
import com.app.chromux.store.model.Product

/**
 * Click handler for the product sheet: mode 0 opens the product link, any other mode saves the deal.
 */
class ProductActionListener private constructor(
    private val mode: Int,
    private val sheet: ProductDetailsBottomSheet,
    private val product: Product
) : View.OnClickListener {

    /**
     * Putting the sheet first selects mode 1, the save action.
     */
    constructor(sheet: ProductDetailsBottomSheet, product: Product) : this(1, sheet, product)

    /**
     * Putting the product first selects mode 0, the open action.
     */
    constructor(product: Product, sheet: ProductDetailsBottomSheet) : this(0, sheet, product)
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // An empty url opens nothing, but the sheet is still dismissed below.
                if (product.url.isNotEmpty()) {
                    val activity = sheet.requireActivity()
                    // Inside MainActivity the link opens in a new in-app tab that is then made
                    // current.
                    if (activity is MainActivity) {
                        val newTabId = activity.addNewTab(product.url, product.title)
                        activity.handleTabSwitch(newTabId)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(product.url))
                        sheet.startActivity(intent)
                    }
                }
                sheet.dismiss()
            }
            else -> {
                val dealsManager = SavedDealsManager(sheet.requireContext())
                dealsManager.saveDeal(product)
                Toast.makeText(sheet.requireContext(), "💾 Deal saved!", Toast.LENGTH_SHORT).show()
                sheet.dismiss()
            }
        }
    }
}
