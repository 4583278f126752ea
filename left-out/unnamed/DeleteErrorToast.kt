/*
 * Shows a short toast saying a delete failed, using the fragment's required context.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.HistoryFragment

class DeleteErrorToast(private val fragment: HistoryFragment) {
    fun show() {
        Toast.makeText(fragment.requireContext(), "Error deleting item", Toast.LENGTH_SHORT).show()
    }
}
