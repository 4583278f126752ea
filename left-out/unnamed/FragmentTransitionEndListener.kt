/*
 * Runs when a fragment view's animation ends. It finishes the container's view transition, applies
 * the operation's transition state to the view and container only on pops, and then passes
 * mFragment to c on mFragment.c.a.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.e

import java.util.Objects

class FragmentTransitionEndListener(
    private val mContainer: ViewGroup,
    private val mView: View,
    private val mIsPop: Boolean,
    private val mOperation: FragmentOperation,
    private val mFragment: e
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(anim: Animator) {
        // Ending the view transition first lets the container release the view it kept during the
        // animation.
        mContainer.endViewTransition(mView)
        if (mIsPop) {
            mOperation.transition.applyState(mView, mContainer)
        }
        mFragment.c.a.c(mFragment)
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Objects.toString(mOperation)
        }
    }
}
