/*
 * Builds transition helpers once, when the object is first used, and sets one visibility value on
 * a list of views.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentTransitionImpl

object FragmentTransitions {

    private val defaultTransition = go()

    /**
     * The instance is created by reflection. Any exception, or a result that is not a
     * FragmentTransitionImpl, leaves this null.
     */
    private val transitionImpl: FragmentTransitionImpl? = try {
        oo::class.java.getDeclaredConstructor().newInstance() as? FragmentTransitionImpl
    } catch (e: Exception) {
        null
    }

    /**
     * Every view gets the same value, in list order; an empty list changes nothing.
     */
    fun setViewsVisibility(visibility: Int, views: List<View>) {
        for (view in views) {
            view.visibility = visibility
        }
    }
}
