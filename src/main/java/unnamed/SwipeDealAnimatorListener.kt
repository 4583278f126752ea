/*
 * Finishes a swipe on a deal card: drops the first product, saves it when the swipe was a like,
 * and updates the list.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.store.SwipeDealsFragment

class SwipeDealAnimatorListener(
    private val holder: RecyclerView.ViewHolder,
    private val fragment: SwipeDealsFragment,
    private val isLike: Boolean
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        holder.itemView.animate().setListener(null)
        // isAnimating is reset before the attached check, so a detached fragment is not left
        // marked as animating.
        fragment.isAnimating = false
        if (!fragment.isAdded || fragment.isDetached) return

        if (fragment.products.isNotEmpty()) {
            val removedProduct = fragment.products.removeAt(0)
            if (isLike) {
                fragment.saveDeal(removedProduct)
            }
            fragment.adapter.notifyItemRemoved(0)
            // Resets the offset so the reused view does not appear shifted.
            holder.itemView.translationX = 0f
            fragment.checkIfDone()
        }
    }
}
