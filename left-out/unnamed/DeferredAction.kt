/*
 * Runs one of two deferred actions chosen by type. Type 0 returns the file
 * datastore/<name>.preferences_pb under the app files directory. Any other type calls
 * bind on the receiver's f with its q, which throws if q is null, and a ViewGroupUpdater, then
 * returns Unit.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.g
import java.io.File

class DeferredAction(private val type: Int, private val receiver: Any?, private val argument: Any?) :
    Function0<Any?> {
    override fun invoke(): Any? {
        return when (type) {
            0 -> File(
                (receiver as Context).applicationContext.filesDir,
                "datastore/" + (argument as DataStoreDelegate).name + ".preferences_pb"
            )

            else -> (receiver as g).let { frag ->
                frag.f.bind(frag.q!!, ViewGroupUpdater(5, frag, argument as ViewGroup))
                Unit
            }
        }
    }
}
