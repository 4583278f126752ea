/*
 * Books: the catalogue from books-api.example with its one-hour Room cache,
 * the built-in reader (a .txt book turned into an offline HTML page; progress and font size) and
 * the recent-books options. The books screen is reached as a notification does, with OPEN_BOOKS_TAB.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.books.data.BookDatabase
import com.app.chromux.books.data.BooksRepository
import com.app.chromux.books.data.CachedBooksResponse
import com.app.chromux.books.data.ReadingProgressEntity
import com.app.chromux.books.data.RecentBookEntity
import com.app.chromux.books.ui.BooksSectionAdapter
import com.app.chromux.books.ui.RecentBooksAdapter
import com.google.android.material.chip.ChipGroup
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BooksTest {

    private val ctx get() = RuntimeEnvironment.getApplication()
    private val dao get() = BookDatabase.getDatabase(ctx).bookDao()
    private val offline get() = File(ctx.filesDir, "offline_books/book_7.html")
    private val asked = java.util.concurrent.CopyOnWriteArrayList<String>()

    private fun catalogue(first: String) = """{"version":1,"sections":[
        {"id":"classics","title":"$first","type":"large_carousel","books":[{"id":7,"title":"Gita <Notes>","author":"Vyasa",
         "cover":"https://covers.example/7.jpg","read_url":"https://texts.example/gita.txt","language":"hi","downloads":1200}]},
        {"id":"new","title":"New","type":"grid","books":[{"id":8,"title":"Web Book","author":"Anon",
         "cover":"https://covers.example/8.jpg","read_url":"https://texts.example/web.html","language":"en","downloads":5}]}]}"""

    @Before
    fun setUp() {
        LocalInternet.start()
        freshAppSingletons()
        LocalInternet.handler = { req ->
            // Firebase's own start-up calls (firebaseinstallations.googleapis.com) are not the app's.
            if (!req.host.endsWith("googleapis.com")) asked += req.host + req.path
            when (req.host + req.path) {
                "books-api.example/api/books.json" -> LocalInternet.Response(200, catalogue("📚 Classics"), "application/json")
                "texts.example/gita.txt" -> LocalInternet.Response(200, "Line one & <two>\nLine three")
                else -> LocalInternet.Response(404, "none")
            }
        }
    }

    private fun startBooks(): MainActivity =
        openMain(Intent(ctx, MainActivity::class.java).putExtra("OPEN_BOOKS_TAB", true)).also { main -> waitForIo { main.sections().size == 2 } }

    private fun MainActivity.sections() =
        (findViewById<RecyclerView>(R.id.recyclerViewBooks)?.adapter as? BooksSectionAdapter)?.currentList.orEmpty()

    // Job 8.1: the catalogue is shown as sections with a chip each, and cached in Room.
    @Test
    fun catalogueIsShownWithChipsAndCached() {
        val main = startBooks()

        assertEquals(listOf("📚 Classics", "New"), main.sections().map { it.title })
        val chips = main.findViewById<ChipGroup>(R.id.chipGroupCategories)
        assertEquals(listOf("Classics", "New"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        assertEquals(catalogue("📚 Classics"), runBlocking { dao.getCachedBooks() }!!.responseJson)
    }

    // A category chip moves the list to its section.
    @Test
    fun chipMovesTheListToItsSection() {
        val main = startBooks()
        main.findViewById<ChipGroup>(R.id.chipGroupCategories).getChildAt(1).performClick()
        settle(100)
        assertTrue(main.findViewById<RecyclerView>(R.id.recyclerViewBooks).computeVerticalScrollOffset() > 0)
    }

    // Job 8.1 rules: a cache under an hour old is served without asking; an older one is fetched
    // again; a failed fetch falls back to the stale cache.
    @Test
    fun catalogueCacheLastsAnHourAndCoversFailures() = runBlocking {
        val repository = BooksRepository.getInstance(ctx)
        val now = System.currentTimeMillis()
        dao.insertCachedBooks(CachedBooksResponse(responseJson = catalogue("Cached"), lastUpdatedAt = now - 59 * 60_000))
        assertEquals("Cached", repository.getBooks()!!.sections[0].title)
        assertTrue(asked.isEmpty())

        dao.insertCachedBooks(CachedBooksResponse(responseJson = catalogue("Cached"), lastUpdatedAt = now - 61 * 60_000))
        assertEquals("📚 Classics", repository.getBooks()!!.sections[0].title)
        assertEquals(catalogue("📚 Classics"), dao.getCachedBooks()!!.responseJson)

        LocalInternet.handler = { LocalInternet.Response(500, "down") }
        dao.insertCachedBooks(CachedBooksResponse(responseJson = catalogue("Stale"), lastUpdatedAt = now - 5 * 3_600_000))
        assertEquals("Stale", repository.getBooks()!!.sections[0].title)
    }

    // Job 8.2: a .txt book opens in the reader (the interstitial stand-in loads no ad) as an offline
    // HTML page; font size is saved; closing saves progress; a recent book reopens at its progress.
    @Test
    fun readingATextBook() {
        val main = startBooks()
        val carousel = main.findViewById<RecyclerView>(R.id.recyclerViewBooks).shownRow(0).findViewById<RecyclerView>(R.id.recyclerViewCarousel)
        carousel.shownRow(0).performClick()

        val web = main.findViewById<WebView>(R.id.webViewReader)
        waitForIo { shadowOf(web).lastLoadedUrl == "file://${offline.absolutePath}" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.readerContainer).visibility)
        val page = offline.readText()
        assertTrue(page.contains("<h1>Gita &lt;Notes&gt;</h1>"))
        assertTrue(page.contains("Line one &amp; &lt;two&gt;<br>\nLine three<br>"))
        waitForIo { runBlocking { dao.getRecentBook(7) }?.localFilePath == offline.absolutePath }

        main.findViewById<View>(R.id.buttonFontIncrease).performClick()
        assertEquals(20, ctx.getSharedPreferences("books_reader_prefs", Context.MODE_PRIVATE).getInt("reader_font_size", 0))
        assertEquals("document.body.style.fontSize = '20px';", shadowOf(web).lastEvaluatedJavascript)

        main.findViewById<View>(R.id.buttonCloseReader).performClick()
        waitForIo { runBlocking { dao.getProgress(7) } != null }
        assertEquals(View.GONE, main.findViewById<View>(R.id.readerContainer).visibility)

        runBlocking { dao.upsertProgress(ReadingProgressEntity(7, 0.5f, 0)) }
        asked.clear()
        val recent = main.findViewById<RecyclerView>(R.id.recyclerViewRecentBooks)
        waitForIo { recent.adapter!!.itemCount == 1 }
        recent.shownRow(0).performClick()
        shadowOf(web).webViewClient.onPageFinished(web, "file://${offline.absolutePath}")
        waitForIo { shadowOf(web).lastEvaluatedJavascript.contains("scrollHeight * 0.5") }
        assertTrue(asked.none { it.startsWith("texts.example") })
    }

    // Job 8.3: a long press on a recent book offers deleting its offline copy, then removing it.
    @Test
    fun recentBookOfflineCopyDeletedThenRemoved() {
        offline.parentFile!!.mkdirs()
        offline.writeText("<html>Gita</html>")
        runBlocking {
            dao.upsertRecentBook(RecentBookEntity(7, "Gita", "Vyasa", "", "https://texts.example/gita.txt", "hi", 1, true, offline.absolutePath))
            dao.upsertProgress(ReadingProgressEntity(7, 0.25f, 1))
        }
        val main = startBooks()
        val recent = main.findViewById<RecyclerView>(R.id.recyclerViewRecentBooks)
        waitForIo { recent.adapter!!.itemCount == 1 }

        recent.shownRow(0).performLongClick()
        val options = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Remove from Recent", "Delete Offline Download"), options.items.map { it.toString() })
        options.clickOnItem(1)
        waitForIo { ShadowToast.getTextOfLatestToast() == "Offline download deleted" }
        assertFalse(offline.exists())
        assertFalse(runBlocking { dao.getRecentBook(7) }!!.isDownloaded)
        waitForIo { !(recent.adapter as RecentBooksAdapter).currentList.single().recentBook.isDownloaded }

        recent.shownRow(0).performLongClick()
        val fewer = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Remove from Recent"), fewer.items.map { it.toString() })
        fewer.clickOnItem(0)
        waitForIo { ShadowToast.getTextOfLatestToast() == "Removed from recent books" }
        assertNull(runBlocking { dao.getRecentBook(7) })
        assertNull(runBlocking { dao.getProgress(7) })
    }
}
