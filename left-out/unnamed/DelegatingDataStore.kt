/*
 * Exposes an ArticleWriter as a Preferences DataStore: reads come straight from its data flow, and
 * each update transform is wrapped in FlagSuspendLambda.
 */
package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

class DelegatingDataStore(private val delegate: ArticleWriter) : DataStore<Preferences> {
    override val data: Flow<Preferences>
        get() = delegate.data

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
        return delegate.updateData(FlagSuspendLambda(transform))
    }
}
