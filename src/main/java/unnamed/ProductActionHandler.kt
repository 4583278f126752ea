/*
 * Turns observer callbacks from the store screen into view updates, with a fixed integer mode
 * picking the branch. invoke casts its argument by mode: Boolean loading flags go to
 * onLoadingChanged, product lists go to the list overload, a String goes to the error path and a
 * single Product goes to onProductSelected. Most branches check the view model's chat-open flag so
 * that feed and empty-state views are not shown over an open chat.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.app.chromux.store.AiStoreFragment
import com.app.chromux.store.ProductDetailsBottomSheet
import com.app.chromux.store.SwipeDealsFragment
import com.app.chromux.store.model.ChatMessage
import com.app.chromux.store.model.PlatformFeed
import com.app.chromux.store.model.Product

/**
 * The mode must match the kind of value the observer delivers, because it decides the cast as well
 * as the branch. AiStoreFragment uses it as LiveData observer and as its adapters' callbacks.
 */
class ProductActionHandler(private val fragment: AiStoreFragment, private val mode: Int) : (Any?) -> Unit, Observer<Any?> {

    override fun onChanged(value: Any?) = invoke(value)

    fun onLoadingChanged(loading: Boolean) {
        when (mode) {
            5 -> {
                // Feed loading
                if (fragment.viewModel.isChatOpen.value != true) {
                    if (loading) {
                        // Shimmer appears only when pull-to-refresh isn't already running, and a
                        // false flag in this mode changes nothing.
                        if (fragment.swipeRefresh?.isRefreshing != true) {
                            fragment.recyclerFeeds?.visibility = View.GONE
                            fragment.layoutEmptyState?.visibility = View.GONE
                            fragment.layoutShimmer?.visibility = View.VISIBLE
                        }
                    }
                }
            }

            4 -> {
                // Load More
                fragment.feedAdapter.setLoadingMore(loading)
            }

            1 -> {
                // Chat mode
                if (loading) {
                    fragment.recyclerFeeds?.visibility = View.GONE
                    fragment.layoutShimmer?.visibility = View.GONE
                    fragment.layoutEmptyState?.visibility = View.GONE
                    fragment.recyclerChat?.visibility = View.VISIBLE
                } else {
                    fragment.recyclerChat?.visibility = View.GONE
                }
            }

            else -> {
                // Empty state
                if (fragment.viewModel.isChatOpen.value != true) {
                    // Mode 6 lands here from invoke: a true flag swaps the feeds and shimmer for
                    // the empty state, unless chat is open.
                    if (loading) {
                        fragment.recyclerFeeds?.visibility = View.GONE
                        fragment.layoutShimmer?.visibility = View.GONE
                        fragment.layoutEmptyState?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun invoke(value: Any?) {
        when (mode) {
            1, 4, 5, 6 -> {
                onLoadingChanged(value as Boolean)
            }

            0, 2, 3, 9 -> {
                // Only the List type is checked at runtime; the element types are not.
                invoke(value as List<*>)
            }

            7 -> { // Error
                (value as String?)?.let {
                    val errorMessage = it
                    // A null message skips everything, even stopping the refresh. The empty state
                    // replaces the shimmer only when the feed adapter holds no items, so earlier
                    // results stay visible.
                    Toast.makeText(fragment.context, errorMessage, Toast.LENGTH_LONG).show()
                    fragment.swipeRefresh?.isRefreshing = false
                    if (fragment.viewModel.isChatOpen.value != true) {
                        if (fragment.feedAdapter.itemCount == 0) {
                            fragment.layoutShimmer?.visibility = View.GONE
                            fragment.layoutEmptyState?.visibility = View.VISIBLE
                        }
                    }
                }
            }

            else -> { // Default Selection
                val product = value as Product
                onProductSelected(product)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    operator fun invoke(list: List<*>) {
        when (mode) {
            0 -> { // Chat
                fragment.chatAdapter.updateMessages(list as List<ChatMessage>)
                if (list.isNotEmpty()) {
                    // Scrolls to the last message, so 5 messages give position 4; the empty check
                    // avoids position -1.
                    fragment.recyclerChat?.scrollToPosition(list.size - 1)
                }
            }
            2 -> { // Feeds
                fragment.feedAdapter.updateFeeds(list as List<PlatformFeed>)
                if (fragment.viewModel.isChatOpen.value != true) {
                    if (list.isNotEmpty()) {
                        fragment.recyclerFeeds?.visibility = View.VISIBLE
                        fragment.layoutShimmer?.visibility = View.GONE
                        fragment.layoutEmptyState?.visibility = View.GONE
                        // The chat reloads only for a non-empty feed while chat is closed, and the
                        // refresh indicator stops either way.
                        fragment.viewModel.loadNextGridPage()
                    }
                }
                fragment.swipeRefresh?.isRefreshing = false
            }
            3 -> { // Paginated Feeds
                if (list.isNotEmpty()) {
                    fragment.feedAdapter.appendGridProducts(list as List<Product>)
                }
            }
            else -> { // Swipe deals
                // Mode 9 lands here, and the sheet opens only for three or more products, so a
                // list of 2 shows nothing.
                if (list.size > 2) {
                    val best = list
                    val swipe = SwipeDealsFragment()
                    swipe.arguments = Bundle().apply {
                        // The list is copied into an ArrayList so it can be stored with
                        // putSerializable.
                        putSerializable("arg_products", ArrayList(best))
                    }
                    swipe.show(fragment.childFragmentManager, "SwipeDealsFragment")
                }
            }
        }
    }

    fun onProductSelected(product: Product) {
        when (mode) {
            // Modes 8 and 10 open details, and every other mode that reaches here saves the deal
            // instead.
            8, 10 -> { // Open product details
                val viewModel = fragment.viewModel
                val context = fragment.requireContext()
                AiStoreViewModel.addRecentlyViewed(context, product)

                val sheet = ProductDetailsBottomSheet()
                sheet.arguments = Bundle().apply {
                    putSerializable("arg_product", product)
                }
                sheet.show(fragment.childFragmentManager, "ProductDetailsBottomSheet")
            }
            else -> { // Save deal
                SavedDealsManager(fragment.requireContext()).saveDeal(product)
                Toast.makeText(fragment.context, "Saved to Deals \u2764\ufe0f", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
