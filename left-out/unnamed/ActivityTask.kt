/*
 * A runnable that performs one of two activity actions chosen by an integer: 0 rebuilds the
 * options menu, and any other value runs back handling.
 */
package unnamed

import androidx.activity.ComponentActivity

class ActivityTask(private val activity: ComponentActivity, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val staticValue = ComponentActivity.c
                activity.invalidateMenu()
                return
            }
            else -> {
                try {
                    // Runs the platform back handling directly, bypassing the back-press dispatcher
                    ComponentActivity.`access$onBackPressed$s1027565324`(activity)
                } catch (e: IllegalStateException) {
                    // Back handling after state is saved, or with no fragment host, is silently
                    // ignored; every other exception of these two types is rethrown.
                    if (e.message != "Can not perform this action after onSaveInstanceState") {
                        throw e
                    }
                } catch (e: NullPointerException) {
                    if (e.message != "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference") {
                        throw e
                    }
                }
                return
            }
        }
    }
}
