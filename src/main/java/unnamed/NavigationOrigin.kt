/*
 * Where a web fragment was opened from. WebFragment.newInstance stores the constant by name in the
 * fragment's arguments, and parseLaunchOrigin also treats a page opened from a search as
 * HOME_SEARCH.
 */
package unnamed

enum class NavigationOrigin {
    DEFAULT,
    HOME_SEARCH,
    TAB_SWITCH
}
