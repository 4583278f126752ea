/*
 * Where a web fragment was opened from. WebFragmentFactory stores the constant by name in the
 * fragment's arguments, and HOME_SEARCH also marks the page as opened from a search.
 */
package unnamed

enum class NavigationOrigin {
    DEFAULT,
    HOME_SEARCH,
    TAB_SWITCH
}
