/*
 * Maps a view to a ViewGroupIterator when it is a ViewGroup and to null otherwise, so leaf views
 * yield no iterator.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Static final mapper that safely casts View to ViewGroup and returns an iterator.
 */
object ViewGroupMapper : Function1<View, Iterator<View>?> {
    override operator fun invoke(view: View): Iterator<View>? {
        val viewGroup = view as? ViewGroup
        return if (viewGroup != null) ViewGroupIterator(viewGroup) else null
    }
}
