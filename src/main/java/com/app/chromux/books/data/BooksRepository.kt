/*
 * Fetches the books catalogue and prefers a copy stored in Room that is under an hour old;
 * otherwise it downloads the catalogue with OkHttp. A successful download is parsed with Gson,
 * written back to the cache with the fetch time, and returned. Any network, HTTP or parse failure
 * falls back to whatever cache exists, even a stale one. When no cache exists, the result is null.
 */
package com.app.chromux.books.data

import android.content.Context
import android.util.Log

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

class BooksRepository private constructor(private val bookDao: BookDao) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    /**
     * Holds 3,600,000 ms: a cache saved 59 minutes ago has an age of 3,540,000 and is served,
     * while one saved 60 minutes ago is fetched again.
     */
    private val CACHE_EXPIRATION_MS = 60 * 60 * 1000 // 1 hour

    /**
     * Helper to return cached response even if stale (useful fallback)
     */
    private fun returnFallbackCache(localCache: CachedBooksResponse?): BooksResponse? {
        if (localCache == null) return null
        // Returns null on a parse error instead of throwing, so a corrupt cache is treated the
        // same as no cache.
        return try {
            gson.fromJson(localCache.responseJson, BooksResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Coroutine-based repository method to fetch books safely using withContext
     */
    suspend fun getBooks(forceRefresh: Boolean = false): BooksResponse? = withContext(Dispatchers.IO) {
        // Takes the time once so the age check and the saved lastUpdatedAt use the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        val localCache = bookDao.getCachedBooks()

        // 1. Check if cache is valid and not expired
        if (!forceRefresh && localCache != null) {
            val cacheAge = currentTimeMillis - localCache.lastUpdatedAt
            if (cacheAge < CACHE_EXPIRATION_MS) {
                return@withContext try {
                    gson.fromJson(localCache.responseJson, BooksResponse::class.java)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse cached books JSON", e)
                    null
                }
            }
        }

        // 2. Fetch from network if cache is invalid, empty, or expired
        return@withContext try {
            val request = Request.Builder().url(API_URL).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e(TAG, "Network request failed: ${response.code}")
                    // Returns from the whole withContext block, and use still closes the response
                    // on the way out.
                    return@withContext returnFallbackCache(localCache)
                }

                val bodyString = response.body?.string()
                if (bodyString.isNullOrEmpty()) {
                    Log.e(TAG, "Empty response body")
                    return@withContext returnFallbackCache(localCache)
                }

                // Parse JSON to ensure it's valid
                val parsedResponse = gson.fromJson(bodyString, BooksResponse::class.java)

                // 3. Save fresh data to Room cache
                bookDao.insertCachedBooks(
                    CachedBooksResponse(
                        responseJson = bodyString,
                        lastUpdatedAt = currentTimeMillis
                    )
                )

                // Reached only after a successful parse and insert; a body that Gson rejects
                // throws before the insert, so it is never cached.
                parsedResponse
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching books", e)
            // 4. Return stale cache as a graceful fallback
            returnFallbackCache(localCache)
        }
    }

    companion object {
        private const val API_URL = "https://books-api.example/api/books.json"
        private const val TAG = "BooksRepository"

        @Volatile
        private var instance: BooksRepository? = null

        fun getInstance(context: Context): BooksRepository {
            return instance ?: synchronized(this) {
                // Checks for null a second time inside the lock so two racing threads cannot build
                // two repositories.
                instance ?: BooksRepository(
                    BookDatabase.getDatabase(context).bookDao()
                ).also { instance = it }
            }
        }
    }
}
