/*
 * Creates view models for ViewModelProvider, with type choosing between two fixed classes no
 * matter which class is asked for.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/** Factory whose behaviour depends on [type]: 0 only creates [ExtrasViewModel] from extras, any other value creates [DefaultViewModel]. */
internal class ViewModelFactory3(private val type: Int) : ViewModelProvider.Factory {

    /**
     * modelClass is never read, and the result is cast to T without a check. For type 0 this path
     * always throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (type) {
            0 -> throw UnsupportedOperationException(
                "`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error."
            )
            else -> DefaultViewModel() as T
        }
    }

    /**
     * For type 0, the extras are ignored and a new ExtrasViewModel is returned. Any other type
     * goes to the one-argument create and returns DefaultViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return when (type) {
            0 -> ExtrasViewModel() as T
            else -> create(modelClass)
        }
    }
}
