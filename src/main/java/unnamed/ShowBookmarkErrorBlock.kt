/*
 * Main-thread step of LoadBookmarksCoroutine when loading failed: tells the user with a short
 * toast, if the fragment is still attached.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.BookmarksFragment
import kotlinx.coroutines.CoroutineScope

class ShowBookmarkErrorBlock(private val fragment: BookmarksFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val ctx = fragment.context ?: return
        Toast.makeText(ctx, "Error loading bookmarks", Toast.LENGTH_SHORT).show()
    }
}
