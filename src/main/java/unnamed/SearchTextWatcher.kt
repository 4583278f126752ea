/*
 * Reacts to edits in the search overlay's input. An empty trimmed query returns the overlay to its
 * default state. Any other query hides the trending and recent sections and starts a suggestion
 * search in the fragment's lifecycle scope.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.app.chromux.SearchOverlayFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchTextWatcher(val fragment: SearchOverlayFragment) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        // Trimming means input of only spaces counts as empty.
        val value = editable?.toString()?.trim().orEmpty()
        fragment.btnClear.visibility = if (value.length > 0) View.VISIBLE else View.GONE
        if (value.length == 0) {
            fragment.showDefaultState()
            return
        }
        fragment.sectionTrending.visibility = View.GONE
        fragment.sectionRecent.visibility = View.GONE
        fragment.recyclerSuggestions.visibility = View.VISIBLE
        // Cancelling the previous job first means only the newest query's search keeps running, so
        // fast typing leaves one active search.
        fragment.searchJob?.cancel()
        fragment.searchJob = fragment.lifecycleScope.launch(Dispatchers.Main) {
            searchSuggestionsTask(value, fragment)
        }
    }
}
