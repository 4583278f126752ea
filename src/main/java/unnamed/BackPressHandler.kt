/*
 * Implemented by fragments that may use up a back press themselves: MainBackPressCallback asks the
 * current fragment first, and true stops any further back handling.
 */
package unnamed

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
