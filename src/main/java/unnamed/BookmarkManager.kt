/*
 * Stores bookmarks as one JSON array string under the bookmarks key of the ChromuxSettings shared
 * preferences, and every method reads the whole array and writes the whole string back when it
 * changes it. Adding rejects duplicate URLs, removing rebuilds the array without the matching id,
 * and reading maps each object to a BookmarkItem. Any exception, such as malformed JSON, is logged
 * and becomes false or an empty list.
 */
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class BookmarkManager {
    fun addBookmark(context: Context, title: String, url: String): Boolean {
        return try {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            // A missing key reads as an empty array, so the first bookmark starts a fresh list.
            val bookmarksJson = prefs.getString("bookmarks", "[]") ?: "[]"
            val bookmarks = JSONArray(bookmarksJson)

            // Duplicates are found by exact URL match only, so the same title with a different URL
            // is still added.
            val exists = (0 until bookmarks.length()).any { i ->
                bookmarks.getJSONObject(i).getString("url") == url
            }
            if (exists) return false

            val newBookmark = JSONObject().apply {
                put("id", UUID.randomUUID().toString())
                put("title", title)
                put("url", url)
                put("timestamp", System.currentTimeMillis())
                put("category", "General")
                put("tags", JSONArray(emptyList<String>()))
                put("isFavorite", false)
            }
            bookmarks.put(newBookmark)
            // apply() commits asynchronously, so true means the edit was queued, not that it is
            // already on disk.
            prefs.edit().putString("bookmarks", bookmarks.toString()).apply()
            true
        } catch (e: Exception) {
            Log.e("BookmarkManager", "Error adding bookmark", e)
            false
        }
    }

    fun removeBookmark(context: Context, bookmarkId: String): Boolean {
        return try {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val bookmarksJson = prefs.getString("bookmarks", "[]") ?: "[]"
            val bookmarks = JSONArray(bookmarksJson)
            // Copying every non-matching entry drops all objects with this id; if none match, the
            // same array is written back and true is still returned.
            val updatedBookmarks = JSONArray()

            for (i in 0 until bookmarks.length()) {
                val bookmark = bookmarks.getJSONObject(i)
                if (bookmark.getString("id") != bookmarkId) {
                    updatedBookmarks.put(bookmark)
                }
            }
            prefs.edit().putString("bookmarks", updatedBookmarks.toString()).apply()
            true
        } catch (e: Exception) {
            Log.e("BookmarkManager", "Error deleting bookmark", e)
            false
        }
    }

    fun getBookmarks(context: Context): List<BookmarkItem> {
        return try {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val json = prefs.getString("bookmarks", "[]") ?: "[]"
            val bookmarksArray = JSONArray(json)
            val bookmarksList = mutableListOf<BookmarkItem>()

            for (i in 0 until bookmarksArray.length()) {
                val bookmarkJson = bookmarksArray.getJSONObject(i)
                // tags, category and isFavorite are optional and default to empty, General and
                // false. id, title, url and timestamp must exist, or getString or getLong throws
                // and the whole list comes back empty.
                val tagsArray = bookmarkJson.optJSONArray("tags")
                val tagsList = mutableListOf<String>()
                if (tagsArray != null) {
                    for (j in 0 until tagsArray.length()) {
                        tagsList.add(tagsArray.getString(j))
                    }
                }

                bookmarksList.add(
                    BookmarkItem(
                        bookmarkId = bookmarkJson.getString("id"),
                        bookmarkTitle = bookmarkJson.getString("title"),
                        bookmarkUrl = bookmarkJson.getString("url"),
                        timestamp = bookmarkJson.getLong("timestamp"),
                        category = bookmarkJson.optString("category", "General"),
                        tags = tagsList,
                        isFavorite = bookmarkJson.optBoolean("isFavorite", false)
                    )
                )
            }
            bookmarksList.sortedWith(BookmarkComparator())
        } catch (e: Exception) {
            Log.e("BookmarkManager", "Error getting bookmarks", e)
            emptyList()
        }
    }

    companion object {
        @JvmField
        @Volatile
        var instance: BookmarkManager? = null

        @JvmStatic
        fun getInstance(): BookmarkManager {
            // Double-checked creation: the unlocked read is the fast path, and the second read
            // inside the lock stops two threads that both saw null from each creating and storing
            // a manager.
            return instance ?: synchronized(this) {
                instance ?: run {
                    val manager = BookmarkManager()
                    instance = manager
                    manager
                }
            }
        }
    }
}
