/*
 * Deletes stored download records for each URL in order, fetching the fragment's context again on
 * every pass.
 */
package unnamed

import com.app.chromux.DownloadsFragment

// Removes the record of each URL, one after another
suspend fun prefetchDownloads(urls: List<String>, fragment: DownloadsFragment) {
                for (url in urls) {
                    val context = fragment.requireContext()
                    DownloadRepository.removeRecord(context, url)
                }
            }
