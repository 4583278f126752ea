/*
 * Dispatches HomeFragment callbacks by kind: kinds 0 and 1 handle a string action, 2 and 3 open a
 * news item, and any other kind opens a product's URL.
 */
package unnamed

import android.content.Intent

import com.app.chromux.HomeFragment
import com.app.chromux.IncognitoActivity
import com.app.chromux.MainActivity
import com.app.chromux.R
import com.app.chromux.store.model.Product

class HomeFragmentCallback(
	private val fragment: HomeFragment,
	private val kind: Int
) : (Any?) -> Unit {
	override fun invoke(value: Any?) {
		when (kind) {
			// The anonymous function casts the value and hands it to the String overload of invoke
			// below.
			0, 1 -> fun(action: String) {
				invoke(action)
			}.invoke(value as String)

			2, 3 -> fragment.openNewsItem(value as NewsItem)

			else -> fragment.openUrl((value as Product).url)
		}
	}

	fun invoke(action: String) {
		when (kind) {
			// Kind 0 treats the string as a query, filling the search box before searching.
			0 -> {
				fragment.binding.searchInput.setText(action)
				fragment.performSearch()
			}
			else -> when (action) {
				"incognito" -> {
					fragment.startActivity(Intent(fragment.requireContext(), IncognitoActivity::class.java))
				}
				"downloads" -> {
					(fragment.activity as? MainActivity)?.openRootFragment(R.id.nav_downloads)
					(fragment.activity as? MainActivity)?.updateBottomNavigation(R.id.nav_downloads)
				}
				"news" -> {
					fragment.binding.appBarLayout.setExpanded(true, true)
					fragment.binding.stickyNewsHeader.parent?.requestChildFocus(fragment.binding.stickyNewsHeader, fragment.binding.stickyNewsHeader)
				}
			}
		}
	}
}
