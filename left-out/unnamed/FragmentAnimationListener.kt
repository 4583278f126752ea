/*
 * Handles a fragment view's animation events. When the animation ends, it posts a
 * MultiTaskRunnable built from the container, view, effect and 1 to the container's message queue.
 * That runnable then runs after the animation callback returns, not inside it. Start and repeat do
 * nothing except a verbose-level log check.
 */
package unnamed

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import java.util.Objects

class FragmentAnimationListener(
    private val operation: FragmentOperation,
    private val container: ViewGroup,
    private val view: View,
    private val effect: androidx.fragment.app.c
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        container.post(MultiTaskRunnable(container, view, effect, 1))
        if (Log.isLoggable("FragmentManager", 2)) {
            Objects.toString(operation)
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationStart(animation: Animation) {
        if (Log.isLoggable("FragmentManager", 2)) {
            Objects.toString(operation)
        }
    }
}
