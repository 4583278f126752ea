/*
 * Applies a fetched page to the news fragment, either merging it or replacing the list.
 */
package unnamed

import com.app.chromux.NewsFeatureFragment

import kotlinx.coroutines.Job

suspend fun mergeNewsPage(fragment: NewsFeatureFragment, job: Job?, append: Boolean, pageItems: List<NewsItem>) {
    // Results from a job that is no longer the fragment's current load, or that arrive after the
    // fragment is detached, are dropped.
    if (fragment.isAdded && fragment.loadJob == job) {
        if (append) {
            val merged = fragment.newsList.toMutableList()
            merged.addAll(pageItems)
            // Keeps the first item for each id, so existing entries win over repeats in the new
            // page; for example, 20 old items plus 10 repeats stays at 20.
            val seen = HashSet<String>()
            val deduplicated = ArrayList<NewsItem>()
            for (item in merged) {
                if (seen.add(item.id)) {
                    deduplicated.add(item)
                }
            }
            // No new items after removing duplicates: the feed is exhausted
            if (deduplicated.size == fragment.newsList.size) {
                fragment.isLastPage = true
            }
            fragment.newsList = deduplicated
        } else {
            fragment.newsList = pageItems
        }
        fragment.updateUI()
    }
}
