/*
 * Lazily creates one data store per delegate and hands the same instance to every Context that
 * reads the property. The fast path reads the volatile cache without locking. The first caller
 * takes the lock, checks again and builds the store, so concurrent first reads create it only
 * once.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class DataStoreDelegate(
    val name: String,
    private val corruptionHandler: CorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<*>>,
    private val scope: CoroutineScope,
) : ReadOnlyProperty<Context, DelegatingDataStore> {
    private val lock = Any()
    @Volatile
    private var cachedStore: DelegatingDataStore? = null

    override fun getValue(thisRef: Context, property: KProperty<*>): DelegatingDataStore {
        var store = cachedStore
        if (store != null) return store

        return synchronized(lock) {
            if (cachedStore == null) {
                // The store is built from the application context, so it never keeps the Context
                // the property was read from.
                val applicationContext = thisRef.applicationContext
                cachedStore = createPreferenceDataStore(
                    corruption = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope,
                    produceFile = { applicationContext.getDataStoreFile(name) },
                )
            }
            cachedStore!!
        }
    }
}
