/*
 * Supplies a Bundle in one of two modes fixed by the constructor. The registry form registers
 * itself under a fixed key and returns its insertion-ordered set of class names as a string list.
 * The activity form is never registered and returns an empty bundle.
 */
package unnamed

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

internal class SavedStateRestarter : StateBundleProvider {

    // 0: provider for an activity, 1: remembers the classes to restore
    private val kind: Int
    private val target: Any

    constructor(registry: ActiveStateHolder) {
        kind = 1
        target = LinkedHashSet<String>()
        registry.registerProvider("androidx.savedstate.Restarter", this)
    }

    constructor(activity: AppCompatActivity) {
        kind = 0
        target = activity
    }

    override fun provideBundle(): Bundle {
        return when (kind) {
            0 -> {
                val bundle = Bundle()
                // The activity's delegate adds nothing to the bundle
                (target as AppCompatActivity).delegate
                bundle
            }
            else -> {
                val bundle = Bundle()
                @Suppress("UNCHECKED_CAST")
                bundle.putStringArrayList("classes_to_restore", ArrayList(target as Set<String>))
                bundle
            }
        }
    }
}
