/*
 * Shows the search overlay once per trigger. A shared flag blocks repeat calls, and the overlay
 * gets two HomeFragmentCallback instances for the home fragment. A TaskRunnable that receives the
 * same flag is posted on the search bar 300 ms later.
 */
package unnamed

import com.app.chromux.HomeFragment
import com.app.chromux.SearchOverlayFragment
import kotlin.jvm.internal.Ref

class SearchOverlayShower(
    val shownFlag: Ref.BooleanRef,
    val homeFragment: HomeFragment
) : () -> Unit {
    override fun invoke() {
        if (!shownFlag.element) {
            shownFlag.element = true
            val frag = homeFragment
            val overlay = SearchOverlayFragment(
                HomeFragmentCallback(frag, 0),
                HomeFragmentCallback(frag, 1),
            )
            overlay.show(frag.parentFragmentManager, "SearchOverlay")
            val clearFlag = shownFlag
            frag.binding.searchBar.postDelayed(
                TaskRunnable(clearFlag, 22), 300
            )
        }
    }
}
