/*
 * Saves a tab's favicon as a full-quality PNG in the cache directory, records its path on the
 * fragment, then sends the tab's title, URL and favicon to the tab manager on the main dispatcher
 * (WebFragment.updateTabInManager). WebFragment.saveTabFavicon runs it.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log

import com.app.chromux.WebFragment

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FaviconSaver(
	private val fragment: WebFragment,
	private val name: String,
	private val bitmap: Bitmap
) {
	suspend fun save() {
		try {
			// Without a context nothing is written.
			val ctx = fragment.context ?: return
			val file = File(ctx.cacheDir, "favicon_" + name + ".png")
			FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
			fragment.currentFavicon = file.absolutePath
			withContext(Dispatchers.Main) { fragment.updateTabInManager() }
		} catch (e: Exception) {
			// Failures are logged, not rethrown.
			Log.e("WebFragment", "Error saving favicon", e)
		}
	}
}
