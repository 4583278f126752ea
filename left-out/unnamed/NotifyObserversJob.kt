/*
 * Suspending wrapper that just calls notifyObservers on the receiving TabManager.
 */
package unnamed

import com.app.chromux.TabManager

suspend fun TabManager.notifyObserversJob() {
    notifyObservers()
}
