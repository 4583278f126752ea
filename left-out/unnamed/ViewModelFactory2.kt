/*
 * Builds view models through AnalyticsLogger.createViewModel. The KClass overload leads to the
 * extras overload, which leads to the Class-only form, so a subclass that overrides only that form
 * changes every path.
 */
package unnamed

import kotlin.reflect.KClass

open class ViewModelFactory2 : ViewModelFactory {

    override fun create(modelClass: Class<*>): ViewModelBase =
        AnalyticsLogger.createViewModel(modelClass)

    override fun create(modelClass: Class<*>, extras: CreationExtras): ViewModelBase =
        create(modelClass)

    final override fun create(modelClass: KClass<*>, extras: CreationExtras): ViewModelBase =
        create(modelClass.java, extras)

    companion object {
        @JvmField
        var instance: ViewModelFactory2? = null
        }
    }
