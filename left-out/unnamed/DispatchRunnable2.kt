/*
 * Dispatches one deferred callback chosen by state, with target, code and payload carrying the
 * inputs for that branch. The secondary constructors fix the state: the Bundle form uses 1, and
 * the init-listener forms use 4, with a copied list as payload and the error as target. run covers
 * bundle events, navigation callbacks, permission results, font-failure callbacks, init success or
 * failure, and swipe-to-dismiss on bookmark, history and deal lists.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import com.app.chromux.BookmarksFragment
import com.app.chromux.HistoryFragment
import com.app.chromux.store.SwipeDealsFragment
import java.util.Arrays

class DispatchRunnable2(
    val target: Any?,
    val code: Int,
    var state: Int,
    val payload: Any?
) : Runnable {

    /**
     * The argument order differs from the primary constructor: code first, then payload, then
     * target.
     */
    constructor(callbackType: Int, eventType: Bundle?, target: Any?) : this(target, callbackType, 1, eventType)

    /**
     * Wraps one listener in a list after its null check, so it reaches the same state-4 path as
     * the list forms.
     */
    constructor(callback: InitListener?, completing: Int) : this(
        Arrays.asList(callback.also { NullChecks.checkNotNull(it, "initCallback cannot be null") }),
        completing,
        null
    )

    constructor(list: ArrayList<InitListener>?, completing: Int) : this(list, completing, null)

    /**
     * The list is null-checked and copied, so later changes to the caller's list do not affect
     * which listeners run.
     */
    constructor(list: List<*>?, completing: Int, error: Throwable?) : this(
        error,
        completing,
        4,
        ArrayList(list.also { NullChecks.checkNotNull(it, "initCallbacks cannot be null") }!!)
    )

    override fun run() {
        when (this.state) {
            0 -> (this.target as BundleEventListener).onEvent(this.code, this.payload as Bundle?)
            1 -> (this.target as CallbackBinder).callback.onNavigationEvent(this.code, this.payload as Bundle?)
            2 -> {
                // Builds one result per permission, in the same order, by asking PackageManager
                // for the current grant state, then reports the results through the
                // permission-result callback.
                val permissions = this.payload as Array<String>
                val results = IntArray(permissions.size)
                val activity = this.target as Activity
                val packageManager = activity.packageManager
                val packageName = activity.packageName
                var i = 0
                val length = permissions.size
                while (i < length) {
                    results[i] = packageManager.checkPermission(permissions[i], packageName)
                    i++
                }
                (activity as PermissionResultListener).onRequestPermissionsResult(this.code, permissions, results)
            }

            3 -> {
                val callback = (this.payload as CallbackHolder).callback as FontLoadCallback?
                callback?.onFontRetrievalFailed(this.code)
            }

            4 -> {
                val callback = this.payload as List<InitListener>
                // Code 1 reports success to every listener; any other code reports failure to all
                // of them.
                if (this.code != 1) {
                    for (item in callback) {
                        item.onLoadFailed()
                    }
                } else {
                    for (item in callback) {
                        item.onLoadSucceeded()
                    }
                }
            }

            else -> {
                val swipeHelper = this.target as SwipeTouchHelper
                // Gives up if the list is gone or detached, or if the item was cancelled or no
                // longer has an adapter position.
                if (swipeHelper.recyclerView == null || !swipeHelper.recyclerView!!.isAttachedToWindow) {
                    return
                }
                val itemState = this.payload as ItemState
                if (itemState.cancelled || itemState.viewHolder.absoluteAdapterPosition == -1) {
                    return
                }
                val animator = swipeHelper.recyclerView!!.itemAnimator
                // Acts only after item animations have stopped and every pending swipe item has
                // settled; otherwise it re-posts itself to the RecyclerView to retry later.
                if ((animator == null || !animator.isRunning()) && swipeHelper.pendingItems.all { (it as ItemState).settled }) {
                    val fragmentRef = swipeHelper.fragmentRef as FragmentRef
                    val fragment = fragmentRef.fragment
                    when (fragmentRef.kind) {
                        0 -> {
                            // A bindingAdapterPosition of -1 means the holder has no position in
                            // its adapter, so nothing is deleted.
                            val adapterPosition = itemState.viewHolder.bindingAdapterPosition
                            if (adapterPosition != -1) {
                                val bookmarksFragment = fragment as BookmarksFragment
                                val bookmark = bookmarksFragment.bookmarksAdapter.getBookmarkAt(adapterPosition)
                                bookmarksFragment.deleteBookmark(bookmark)
                            }
                        }

                        1 -> {
                            val adapterPosition = itemState.viewHolder.bindingAdapterPosition
                            if (adapterPosition != -1) {
                                val historyFragment = fragment as HistoryFragment
                                val historyItem = historyFragment.historyAdapter.getHistoryItemAt(adapterPosition)
                                historyFragment.deleteHistoryItem(historyItem)
                            }
                        }

                        else -> {
                            val swipeDealsFragment = fragment as SwipeDealsFragment
                            if (swipeDealsFragment.isAnimating) {
                                return
                            }
                            // The position is bounds-checked against products because it is used
                            // directly as a list index below.
                            val swipePosition = itemState.viewHolder.adapterPosition
                            if (swipePosition == -1 || swipePosition >= swipeDealsFragment.products.size) {
                                return
                            }
                            val product = swipeDealsFragment.products.get(swipePosition)
                            // Code 8 saves the deal before removal; any other code only removes
                            // it.
                            if (this.code == 8) {
                                swipeDealsFragment.saveDeal(product)
                            }
                            // The item is removed from products before notifyItemRemoved, so the
                            // adapter is told the exact index that was just taken out.
                            swipeDealsFragment.products.removeAt(swipePosition)
                            swipeDealsFragment.adapter.notifyItemRemoved(swipePosition)
                            swipeDealsFragment.checkIfDone()
                        }
                    }
                } else {
                    swipeHelper.recyclerView!!.post(this)
                }
            }
        }
    }
}
