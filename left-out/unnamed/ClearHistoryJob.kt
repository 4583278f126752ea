/*
 * Suspending helper that only shows a short "Error clearing history" toast.
 */
package unnamed

import android.widget.Toast
import com.app.chromux.HistoryFragment

suspend fun HistoryFragment.clearHistoryJob() {
    Toast.makeText(requireContext(), "Error clearing history", Toast.LENGTH_SHORT).show()
}
