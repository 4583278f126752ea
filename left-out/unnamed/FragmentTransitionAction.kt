/*
 * Action that, when invoked, passes the container and transition to controller.f.e.
 */
package unnamed

import android.view.ViewGroup

class FragmentTransitionAction(
    val controller: androidx.fragment.app.g,
    val container: ViewGroup,
    val transition: Any?
) : () -> Unit {

    override fun invoke() {
        controller.f.e(container, transition)
    }
}
