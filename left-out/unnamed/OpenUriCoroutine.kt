/*
 * Suspends while the view model's manager registers the URI as a source.
 */
package unnamed

import android.net.Uri

suspend fun openUri(viewModel: MeasurementFuturesImpl, uri: Uri) {
    viewModel.manager.registerSource(uri)
}
