/*
 * Shows a catalogue of book sections with category chips and a row of recently opened books, and
 * hosts an in-place WebView reader that replaces the list while a book is open. Opening a book
 * goes through openBookInReader, which may show an interstitial ad first. actuallyOpenBookInReader
 * then records the book as recent and loads a cached HTML file, a plain-text book that
 * loadTextBook converts to HTML, or the remote URL. The flags isReaderOpen, currentReaderBook and
 * hasRestoredProgress are shared by the open and close paths, the WebViewClient callbacks, both
 * back handlers and the lifecycle methods, and closeReader and onDestroyView reset them together.
 * Reading progress is stored as a fraction of page height and reapplied once per opening, after
 * the first real page finishes loading.
 */
package com.app.chromux.books.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.app.chromux.R
import com.app.chromux.books.data.Book
import com.app.chromux.books.data.BookDao
import com.app.chromux.books.data.BookDatabase
import com.app.chromux.books.data.BooksRepository
import com.app.chromux.books.data.ReadingProgressEntity
import com.app.chromux.books.data.RecentBookEntity
import com.app.chromux.databinding.FragmentBooksBinding
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.chip.Chip

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import unnamed.BackPressHandler

class BooksFragment : Fragment(), BackPressHandler {

    /**
     * Lazily built from requireContext(), so the first access must happen while the fragment is
     * attached. All recent-book, progress and download-status reads and writes go through this
     * DAO.
     */
    private val bookDao: BookDao by lazy {
        BookDatabase.getDatabase(requireContext()).bookDao()
    }

    /**
     * Font sizes move in steps of 2 from the default of 18. For example, decreasing gives 18 → 16
     * → 14 and then stops, because the guard needs a value above 14. Increasing from 30 gives 32
     * and then stops.
     */
    companion object {
        private const val PREFS_NAME = "books_reader_prefs"
        private const val KEY_FONT_SIZE = "reader_font_size"
        private const val MIN_FONT_SIZE = 14
        private const val MAX_FONT_SIZE = 32
        private const val DEFAULT_FONT_SIZE = 18
        private const val FONT_SIZE_STEP = 2
    }

    private var _binding: FragmentBooksBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, which is why every asynchronous
     * callback checks _binding == null or isAdded before touching views.
     */
    private val binding get() = _binding!!

    private lateinit var sectionAdapter: BooksSectionAdapter
    private lateinit var recentBooksAdapter: RecentBooksAdapter
    /**
     * Lazily fetched shared repository; like bookDao, it needs the fragment to be attached on
     * first use.
     */
    private val repository: BooksRepository by lazy {
        BooksRepository.getInstance(requireContext())
    }

    /**
     * Decides whether both back handlers consume the press, and which branch onPause and onResume
     * take.
     */
    private var isReaderOpen = false
    private var currentReaderBook: Book? = null
    /**
     * Makes scroll restoration run only on the first finished page after a book is opened, so
     * later navigation inside the reader does not jump back to the saved position.
     */
    private var hasRestoredProgress = false
    /**
     * Loaded from preferences in setupReader. It is written into generated HTML at download time,
     * and applyFontSize reapplies it to every page.
     */
    var currentFontSize = DEFAULT_FONT_SIZE
    /**
     * Holds a loaded ad until it is shown. Both show callbacks set it back to null, so a given ad
     * object is shown at most once.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Starts disabled and is enabled only while the reader is open, so back presses in list mode
     * reach the dispatcher's other handlers. It walks WebView history first and closes the reader
     * only when there is nothing to go back to.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (isReaderOpen) {
                if (binding.webViewReader.canGoBack()) {
                    binding.webViewReader.goBack()
                } else {
                    closeReader()
                }
            }
        }
    }

    /**
     * Shows the reader and starts loading a book, after any ad has been handled. The recent-books
     * write runs asynchronously and is not awaited.
     */
    private fun actuallyOpenBookInReader(book: Book) {
        saveToRecentBooks(book)

        currentReaderBook = book
        // Cleared so that the first onPageFinished for this book triggers restoreReadingProgress.
        hasRestoredProgress = false

        binding.textViewReaderTitle.text = book.title
        binding.readerContainer.isVisible = true
        binding.readerProgressBar.isVisible = true

        binding.readerPageProgress.isVisible = true
        binding.readerPageProgress.progress = 0

        // Hides the catalogue while the reader overlay is shown; closeReader restores it.
        binding.appBarLayout.isVisible = false
        binding.swipeRefreshLayout.isVisible = false

        // The offline cache is checked before the URL type, so any book with a cached file opens
        // from local storage, including one whose URL is not .txt.
        val offlineFile = getOfflineCacheFile(book)
        if (offlineFile.exists()) {
            // File access is off by default in setupReader and is switched on only when a local
            // file is about to load.
            binding.webViewReader.settings.allowFileAccess = true
            binding.webViewReader.loadUrl("file://${offlineFile.absolutePath}")
        } else {
            // The suffix check is case-sensitive. Only URLs ending exactly in ".txt" are
            // downloaded and wrapped in HTML; everything else is loaded directly in the WebView.
            if (book.readUrl.endsWith(".txt")) {
                loadTextBook(book)
            } else {
                binding.webViewReader.loadUrl(book.readUrl)
            }
        }

        // Set after the load starts. For text books the download is still running at this point,
        // so the progress bar stays visible until onPageFinished.
        isReaderOpen = true
        backPressedCallback.isEnabled = true
    }

    /**
     * Sets an inline body font size through JavaScript, which overrides the size in the generated
     * stylesheet. For example, 20 produces "document.body.style.fontSize = '20px';". It does
     * nothing once the view is destroyed.
     */
    private fun applyFontSize() {
        if (_binding == null) return

        val js = "document.body.style.fontSize = '$currentFontSize" + "px';"
        binding.webViewReader.evaluateJavascript(js, null)
    }

    /**
     * Returns from the reader to the catalogue and refreshes the recent list.
     */
    private fun closeReader() {

        // Must run first. It reads the WebView scroll position and currentReaderBook, and both are
        // lost after about:blank loads and the book reference is cleared below.
        saveReadingProgress()

        binding.readerContainer.isVisible = false
        binding.appBarLayout.isVisible = true
        binding.swipeRefreshLayout.isVisible = true

        binding.webViewReader.apply {
            stopLoading()
            // Clears the page. onPageFinished skips about:blank, so this load never triggers a
            // restore.
            loadUrl("about:blank")
        }

        currentReaderBook = null
        hasRestoredProgress = false
        isReaderOpen = false
        backPressedCallback.isEnabled = false

        // Reloads the recent list so it reflects the progress just saved and the updated opening
        // time.
        loadRecentBooks()
    }

    /**
     * Deletes the cached file at the path stored on the recent-book entry, clears the download
     * flag, and reloads the recent list.
     */
    private fun deleteOfflineBook(bookId: Long) {
        lifecycleScope.launch {
            try {
                val book = bookDao.getRecentBook(bookId)

                // If there is no entry or no stored path, no file is deleted, but the download
                // status is still cleared below.
                book?.localFilePath?.let { path ->
                    File(path).takeIf { it.exists() }?.delete()
                }

                bookDao.updateDownloadStatus(bookId, false, null)

                loadRecentBooks()

                Toast.makeText(
                    requireContext(),
                    "Offline download deleted",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "Failed to delete download",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Gives each book a fixed cache path by id; for example, id 42 maps to
     * filesDir/offline_books/book_42.html. The folder is created on demand.
     */
    private fun getOfflineCacheFile(book: Book): File {
        val folder = File(requireContext().filesDir, "offline_books").apply { if (!exists()) mkdirs() }
        return File(folder, "book_${book.id}.html")
    }

    /**
     * Fetches the sections and shows either the list and chips or the error layout. A forced
     * refresh from swipe or retry skips the shimmer, so the swipe indicator stays in control until
     * showDataState or showErrorState clears it.
     */
    private fun loadBooks(forceRefresh: Boolean = false) {

        if (!forceRefresh) {
            showLoadingState()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val booksResponse = repository.getBooks(forceRefresh)

                // The fetch suspends, so the view may have been destroyed in the meantime.
                if (!isAdded || _binding == null) return@launch

                // Both a null response and a response with no sections lead to the error layout.
                if (booksResponse != null && booksResponse.sections.isNotEmpty()) {

                    // A fresh list copy is submitted each time.
                    sectionAdapter.submitList(booksResponse.sections.toList())

                    // setupChips returns early once chips exist, so refreshing does not add
                    // duplicate chips.
                    setupChips(booksResponse.sections.map { it.title })

                    showDataState()
                } else {
                    showErrorState()
                }

            } catch (e: Exception) {
                if (isAdded && _binding != null) {
                    showErrorState()
                }
            }
        }
    }

    /**
     * Requests an interstitial ad unless the "show_advertisements" setting is off (it defaults to
     * on) or the fragment has no context. Load failures leave mInterstitialAd null.
     */
    private fun loadInterstitialAd() {
        try {
            val context = context ?: return
            val sharedPref = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val isAdsEnabled = sharedPref.getBoolean("show_advertisements", true)
            if (!isAdsEnabled) return

            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    adError.message
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        } catch (e: Exception) {
            Log.e("BooksFragment", "Error loading interstitial ad", e)
        }
    }

    /**
     * Loads up to 20 recent books and pairs each with its saved progress, if any, for the
     * horizontal list. The container is hidden when there are none.
     */
    private fun loadRecentBooks() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val recentBooks = bookDao.getRecentBooks(20)

                if (!isAdded || _binding == null) return@launch

                if (recentBooks.isEmpty()) {
                    recentBooksAdapter.submitList(emptyList())
                    binding.recentBooksContainer.isVisible = false
                } else {
                    // Progress is indexed by bookId. A book with no progress row gets null in
                    // RecentBookWithProgress.
                    val allProgress = bookDao.getAllProgress().associateBy { it.bookId }

                    val data = recentBooks.map {
                        RecentBookWithProgress(it, allProgress[it.bookId])
                    }

                    recentBooksAdapter.submitList(data)
                    binding.recentBooksContainer.isVisible = true
                }

            } catch (e: Exception) {
                // Ignore silently
            }
        }
    }

    /**
     * Downloads a plain-text book, writes it out as a styled HTML page in the offline cache, marks
     * it downloaded, and loads the local file. If the cache file already exists, it skips straight
     * to loading.
     */
    private fun loadTextBook(book: Book) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val offlineFile = getOfflineCacheFile(book)

                if (!offlineFile.exists()) {
                    // Network and file I/O run on the IO dispatcher. The surrounding coroutine
                    // resumes on its original dispatcher afterwards to touch the views.
                    withContext(Dispatchers.IO) {
                        // A new client is built per download, with a 15-second connect timeout and
                        // a 60-second read timeout.
                        val client = OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build()
                        val request = Request.Builder().url(book.readUrl).build()

                        // use() closes the response. A non-successful status or a missing body
                        // throws, and the catch below shows a toast and closes the reader.
                        client.newCall(request).execute().use { response ->
                            if (!response.isSuccessful || response.body == null) throw Exception("Network fail")

                            val inputStream = response.body!!.byteStream()
                            // No charset is passed, so the platform default is used, which is
                            // UTF-8 on Android.
                            val reader = BufferedReader(InputStreamReader(inputStream))
                            val writer = BufferedWriter(FileWriter(offlineFile))
                            try {

                            // Writes the page head. The current font size is baked into the CSS,
                            // and colours switch through CSS variables on prefers-color-scheme.
                            // The title and author have < and > escaped before insertion.
                            writer.write("""
                                <!DOCTYPE html>
                                <html><head>
                                <meta charset="utf-8">
                                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                                <style>
                                    :root {
                                        --bg-color: #F9F9F9;
                                        --text-color: #212121;
                                        --title-color: #000000;
                                        --author-color: #666666;
                                        --line-color: #DDDDDD;
                                    }
                                    @media (prefers-color-scheme: dark) {
                                        :root {
                                            --bg-color: #121212;
                                            --text-color: #e0e0e0;
                                            --title-color: #ffffff;
                                            --author-color: #888888;
                                            --line-color: #333333;
                                        }
                                    }
                                    body {
                                        font-family: 'Noto Sans Devanagari', 'Noto Sans', sans-serif;
                                        font-size: ${currentFontSize}px;
                                        line-height: 1.8;
                                        padding: 20px;
                                        margin: 0;
                                        color: var(--text-color);
                                        background: var(--bg-color);
                                        word-wrap: break-word;
                                    }
                                    h1 { font-size: 1.4em; margin-bottom: 4px; color: var(--title-color); }
                                    .author { font-size: 0.85em; color: var(--author-color); margin-bottom: 24px; }
                                    hr { border: none; border-top: 1px solid var(--line-color); margin: 20px 0; }
                                </style>
                                </head><body>
                                <h1>${book.title.replace("<", "&lt;").replace(">", "&gt;")}</h1>
                                <div class="author">By ${book.author.replace("<", "&lt;").replace(">", "&gt;")}</div>
                                <hr>
                            """.trimIndent())

                            var line: String?
                            while (reader.readLine().also { line = it } != null) {
                                // & is escaped before < and >, otherwise the ampersands they
                                // introduce would be escaped again. For example, "a<b & c" becomes
                                // "a&lt;b &amp; c".
                                val safeLine = line!!.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                                writer.write(safeLine)

                                // HTML collapses newlines, so each source line ends with an
                                // explicit break to keep the text's line structure.
                                writer.write("<br>\n")
                            }
                            writer.write("</body></html>")
                            writer.close()
                            } catch (e: Exception) {
                                offlineFile.delete()
                                throw e
                            } finally {
                                writer.close()
                                reader.close()
                            }
                        }
                    }

                    // Reached only after a fresh download, never when the cache file already
                    // existed.
                    markBookAsDownloaded(book, offlineFile.absolutePath)
                }

                // The download may outlive the view, so the view is checked again before loading.
                if (isAdded && _binding != null) {
                    binding.webViewReader.settings.allowFileAccess = true
                    binding.webViewReader.loadUrl("file://${offlineFile.absolutePath}")
                }

            } catch (e: Exception) {
                if (isAdded && _binding != null) {
                    Toast.makeText(requireContext(), "Failed to load book. Check your internet.", Toast.LENGTH_SHORT).show()
                    // On failure the reader closes, returning to the catalogue.
                    closeReader()
                }
            }
        }
    }

    /**
     * Stores the local path and download flag on the recent-book entry. Failures are ignored.
     */
    private fun markBookAsDownloaded(book: Book, localPath: String) {
        lifecycleScope.launch {
            try {
                bookDao.updateDownloadStatus(book.id, true, localPath)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shows a loaded interstitial before opening the book when ads are enabled. The book then
     * opens only from the dismiss or show-failure callback. Otherwise the book opens immediately,
     * and an ad is requested for next time if none is held.
     */
    private fun openBookInReader(book: Book) {
        val sharedPref = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
        val isAdsEnabled = sharedPref.getBoolean("show_advertisements", true)

        if (isAdsEnabled && mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Cleared before the reload so the dismissed ad is not reused.
                    mInterstitialAd = null
                    loadInterstitialAd()
                    actuallyOpenBookInReader(book)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    actuallyOpenBookInReader(book)
                }
            }
            mInterstitialAd?.show(requireActivity())
        } else {
            actuallyOpenBookInReader(book)
            if (isAdsEnabled && mInterstitialAd == null) {
                loadInterstitialAd()
            }
        }
    }

    /**
     * Removes both the recent-book entry and its saved progress. Any offline file stays on disk.
     */
    private fun removeFromRecentBooks(recentBook: RecentBookEntity) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                bookDao.deleteRecentBook(recentBook.bookId)
                bookDao.deleteProgress(recentBook.bookId)

                loadRecentBooks()

                Toast.makeText(
                    requireContext(),
                    "Removed from recent books",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    "Failed to remove",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Looks up the saved fraction and scrolls the page to that share of its scroll height after a
     * short in-page delay. For example, 0.5 on a document 8000 px tall scrolls to 4000.
     */
    private fun restoreReadingProgress() {
        val book = currentReaderBook ?: return
        if (_binding == null) return

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val progress = bookDao.getProgress(book.id) ?: return@launch

                // A fraction of 0 is the top of the page, so nothing is scrolled.
                if (progress.scrollPosition > 0f) {
                    val js = """
                        setTimeout(function() {
                            var targetScroll = document.documentElement.scrollHeight * ${progress.scrollPosition};
                            window.scrollTo(0, targetScroll);
                        }, 200); // 200ms is usually enough for local DOM layout calculation
                    """.trimIndent()

                    binding.webViewReader.evaluateJavascript(js, null)
                }
            } catch (e: Exception) {
                // Ignore silently
            }
        }
    }

    /**
     * Persists the size under KEY_FONT_SIZE; apply() writes asynchronously.
     */
    private fun saveFontSize() {
        requireContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_FONT_SIZE, currentFontSize)
            .apply()
    }

    /**
     * Stores progress as scrollY divided by the content height in view pixels. For example,
     * scrollY 1500 with contentHeight 2000 at scale 1.5 gives 1500 / 3000 = 0.5. Before layout the
     * content height is 0, and 0 is saved.
     */
    private fun saveReadingProgress() {
        val book = currentReaderBook ?: return
        if (_binding == null) return

        val webView = binding.webViewReader

        // Scroll values are read synchronously, before the coroutine starts, because closeReader
        // blanks the page right after calling this.
        val scrollY = webView.scrollY.toFloat()
        val contentHeight = webView.contentHeight * webView.scale

        val percentage = if (contentHeight > 0) {
            (scrollY / contentHeight).coerceAtLeast(0f)
        } else {
            0f
        }

        // Launched with the fragment itself rather than viewLifecycleOwner as the scope owner.
        lifecycleScope.launch {
            try {
                bookDao.upsertProgress(
                    ReadingProgressEntity(
                        book.id,
                        percentage,
                        System.currentTimeMillis()
                    )
                )
            } catch (e: Exception) {
                // Ignore silently
            }
        }
    }

    /**
     * Records the opened book with its display fields and the current time, which serves as its
     * last-opened timestamp.
     */
    private fun saveToRecentBooks(book: Book) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                bookDao.upsertRecentBook(
                    RecentBookEntity(
                        book.id,
                        book.title,
                        book.author,
                        book.cover,
                        book.readUrl,
                        book.language,
                        System.currentTimeMillis()
                    )
                )
            } catch (e: Exception) {
                // Ignore silently
            }
        }
    }

    /**
     * Builds one chip per section title, in section order, only when the group is empty. The chip
     * index is what the chip listener uses as the list position.
     */
    private fun setupChips(categories: List<String>) {
        if (binding.chipGroupCategories.childCount > 0) return
        for (category in categories) {

            val chip = layoutInflater.inflate(
                R.layout.item_chip_category,
                binding.chipGroupCategories,
                false
            ) as Chip

            var chipText = category
            // Strip a leading symbol prefix (such as an emoji) from the section title
            if (chipText.length > 2 && !Character.isLetterOrDigit(chipText[0])) {
                chipText = chipText.dropWhile { !Character.isLetterOrDigit(it) }.trim()
            }
            chip.text = chipText

            // A unique id is needed so the ChipGroup can track checked state and the listener can
            // find the chip again with findViewById.
            chip.id = View.generateViewId()

            binding.chipGroupCategories.addView(chip)
        }
    }

    private fun setupListeners() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadBooks(forceRefresh = true)
        }
        binding.buttonRetry.setOnClickListener {
            loadBooks(forceRefresh = true)
        }
        // Maps the checked chip's index in the group to a row of the sections list. This relies on
        // chips being added in the same order as the submitted sections, with one row per section.
        // Only the first checked id is used.
        binding.chipGroupCategories.setOnCheckedStateChangeListener { group, checkedIds ->

            if (checkedIds.isEmpty()) return@setOnCheckedStateChangeListener

            val chipId = checkedIds.first()

            val chipIndex = group.indexOfChild(group.findViewById<View>(chipId))

            if (chipIndex >= 0) {
                (binding.recyclerViewBooks.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(chipIndex, 0)
            }
        }
    }

    /**
     * Configures the reader WebView once per view. JavaScript is required for the font-size and
     * scroll-restore scripts, and file access stays off until a local file is loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupReader() {

        val prefs = requireContext()
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        currentFontSize =
            prefs.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE)

        binding.webViewReader.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            allowFileAccess = false
            allowContentAccess = false
        }

        updateDarkModeSettings()

        binding.webViewReader.webViewClient = object : WebViewClient() {

            // Shows both progress indicators again whenever a new page starts, including in-reader
            // navigation.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (_binding == null) return

                binding.readerProgressBar.isVisible = true
                binding.readerPageProgress.isVisible = true
            }

            // Font size is reapplied after every page load, so it carries across navigation within
            // the reader.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (_binding == null) return

                binding.readerProgressBar.isVisible = false
                binding.readerPageProgress.isVisible = false

                applyFontSize()

                // The page title replaces the book title unless it is blank or starts with "http",
                // which treats it as a URL.
                view?.title?.let { pageTitle ->

                    if (pageTitle.isNotBlank() && !pageTitle.startsWith("http")) {
                        binding.textViewReaderTitle.text = pageTitle
                    }
                }

                // Restores once per opening, and only after a real page rather than about:blank.
                if (!hasRestoredProgress && currentReaderBook != null && url != null && url != "about:blank") {

                    hasRestoredProgress = true

                    restoreReadingProgress()
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                // Hands any non-http(s) URL to an external app through ACTION_VIEW and returns
                // true so the WebView does not load it. If no app can handle it, the exception is
                // swallowed. http and https links stay in the WebView.
                val url = request?.url?.toString() ?: return false

                if (!url.startsWith("http://") && !url.startsWith("https://")) {

                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        // Ignore silently
                    }

                    return true
                }

                return false
            }
        }

        binding.webViewReader.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(
                view: WebView?,
                newProgress: Int
            ) {

                super.onProgressChanged(view, newProgress)

                if (_binding == null) return

                binding.readerPageProgress.progress = newProgress

                // The horizontal bar hides at 100%, while the spinner waits for onPageFinished.
                if (newProgress >= 100) {

                    binding.readerPageProgress.isVisible = false
                }
            }
        }

        // Mirrors the system back behaviour: go back in WebView history first, close the reader
        // otherwise.
        binding.buttonBack.setOnClickListener {
            if (binding.webViewReader.canGoBack()) {
                binding.webViewReader.goBack()
            } else {
                closeReader()
            }
        }

        // Each change is applied to the current page at once and persisted for the next session.
        binding.buttonFontDecrease.setOnClickListener {
            if (currentFontSize > MIN_FONT_SIZE) {
                currentFontSize -= FONT_SIZE_STEP
                applyFontSize()
                saveFontSize()
            }
        }

        binding.buttonFontIncrease.setOnClickListener {
            if (currentFontSize < MAX_FONT_SIZE) {
                currentFontSize += FONT_SIZE_STEP
                applyFontSize()
                saveFontSize()
            }
        }

        // Shares only the title and author as plain text, through a chooser. It does nothing when
        // no book is open.
        binding.buttonShare.setOnClickListener {
            val book = currentReaderBook ?: return@setOnClickListener

            val shareMessage =
                "📖 ${book.title} by ${book.author}\n\nRead it on Chromux Books!"

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, book.title)
                putExtra(Intent.EXTRA_TEXT, shareMessage)
            }

            startActivity(Intent.createChooser(intent, "Share Book"))
        }
    }

    /**
     * Horizontal list of recent books. A tap goes through the ad-aware open path, and a long press
     * shows the remove and delete options.
     */
    private fun setupRecentBooksRecyclerView() {
        recentBooksAdapter = RecentBooksAdapter(
            onBookClick = { book ->
                openBookInReader(book)
            },
            onBookLongPress = { recentBook ->
                showRecentBookOptionsDialog(recentBook)
            }
        )

        binding.recyclerViewRecentBooks.apply {
            layoutManager =
                LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

            adapter = recentBooksAdapter
            setHasFixedSize(false)
        }
    }

    /**
     * Vertical list of sections. Book taps go through the ad-aware open path, and "view all" only
     * shows a placeholder toast.
     */
    private fun setupRecyclerView() {

        sectionAdapter =
            BooksSectionAdapter(
                onBookClick = { book ->
                    openBookInReader(book)
                },
                onSeeAllClick = { section ->
                    showNotImplementedToast()
                }
            )

        binding.recyclerViewBooks.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sectionAdapter
            setHasFixedSize(false)
        }
    }

    /**
     * Each state hides the other layouts, so exactly one of the list, shimmer or error layout is
     * visible.
     */
    private fun showDataState() {
        binding.swipeRefreshLayout.isRefreshing = false
        binding.shimmerViewContainer.stopShimmer()
        binding.shimmerViewContainer.isVisible = false
        binding.errorLayout.isVisible = false
        binding.recyclerViewBooks.isVisible = true
    }

    /**
     * Also hides the recent-books row, so an error fills the screen.
     */
    private fun showErrorState() {
        binding.swipeRefreshLayout.isRefreshing = false
        binding.shimmerViewContainer.stopShimmer()
        binding.shimmerViewContainer.isVisible = false
        binding.recyclerViewBooks.isVisible = false
        binding.recentBooksContainer.isVisible = false
        binding.errorLayout.isVisible = true
    }

    private fun showLoadingState() {
        // Clears the swipe indicator because the shimmer replaces it as the loading cue.
        binding.swipeRefreshLayout.isRefreshing = false
        binding.recyclerViewBooks.isVisible = false
        binding.recentBooksContainer.isVisible = false
        binding.errorLayout.isVisible = false
        binding.shimmerViewContainer.isVisible = true
        binding.shimmerViewContainer.startShimmer()
    }

    private fun showNotImplementedToast() {
        Toast.makeText(
            requireContext(),
            "Full category view coming soon",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The second option exists only for downloaded books, so index 1 can only be chosen when there
     * is an offline file to delete.
     */
    private fun showRecentBookOptionsDialog(recentBook: RecentBookEntity) {
        val options = mutableListOf<String>()
        options.add("Remove from Recent")
        if (recentBook.isDownloaded) {
            options.add("Delete Offline Download")
        }

        val builder = AlertDialog.Builder(
            requireContext(),
            android.R.style.Theme_DeviceDefault_Dialog_Alert
        )

        builder.setTitle(recentBook.title)
            .setItems(options.toTypedArray()) { _, which ->
                when (which) {
                    0 -> removeFromRecentBooks(recentBook)
                    1 -> deleteOfflineBook(recentBook.bookId)
                }
            }


        val dialog = builder.create()
        // The window background is set on the created dialog before show().
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                requireContext().getColor(R.color.card_background)
            )
        )

        dialog.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The binding is created here and cleared in onDestroyView, which defines when the binding
        // getter is valid.
        _binding = FragmentBooksBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Reads the "dark_mode" setting (default off) and applies it to the WebView. It uses
     * algorithmic darkening on API 33+ when supported, and the force-dark APIs otherwise.
     */
    private fun updateDarkModeSettings() {
        if (!isAdded || _binding == null) return

        try {
            val webView = binding.webViewReader
            val settings = webView.settings
            val sharedPrefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val isDarkMode = sharedPrefs.getBoolean("dark_mode", false)

            try {
                if (isDarkMode) {
                    webView.setBackgroundColor(requireContext().getColor(R.color.background_primary))
                } else {
                    webView.setBackgroundColor(requireContext().getColor(R.color.background_primary))
                }
            } catch (e: Exception) {}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, isDarkMode)
            } else {
                // Fallback when algorithmic darkening is unavailable
                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                    WebSettingsCompat.setForceDark(settings, if (isDarkMode) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settings.forceDark = if (isDarkMode) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
                }
                if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                    // In dark mode only user-agent darkening is used. In light mode the page's own
                    // theme is preferred.
                    WebSettingsCompat.setForceDarkStrategy(settings, if (isDarkMode) WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY else WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Handle the back press for the BooksFragment.
     * If the reader is open, it navigates back in history or closes the reader.
     */
    override fun onBackPressed(): Boolean {
        // Returns true when the press was consumed by the reader, and false so the caller can
        // handle it otherwise.
        return if (isReaderOpen) {
            if (binding.webViewReader.canGoBack()) {
                binding.webViewReader.goBack()
            } else {
                closeReader()
            }
            true
        } else {
            false
        }
    }

    /**
     * Releases the WebView and the adapters with the view, and resets the reader flags so a
     * recreated view starts in list mode unless saved state says otherwise.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding?.let { b ->
            // Stop and release the reader WebView
            b.webViewReader.apply {
                stopLoading()
                loadUrl("about:blank")
                // Detached from its container before destroy(), so the destroyed WebView is no
                // longer in the view tree.
                b.readerContainer.removeView(this)
                destroy()
            }
            b.recyclerViewBooks.adapter = null
            b.recyclerViewRecentBooks.adapter = null
        }

        // Reset after the binding cleanup so no later callback treats the reader as open.
        isReaderOpen = false
        currentReaderBook = null
        hasRestoredProgress = false
        _binding = null
    }

    /**
     * Progress is saved on every pause while reading, so it survives if the process is killed in
     * the background.
     */
    override fun onPause() {
        super.onPause()

        if (isReaderOpen && _binding != null) {
            saveReadingProgress()
            binding.webViewReader.onPause()
        }
    }

    /**
     * Resumes the WebView paused in onPause. In list mode, the recent list is reloaded to pick up
     * changes made since the fragment was last visible.
     */
    override fun onResume() {
        super.onResume()

        if (isReaderOpen && _binding != null) {
            binding.webViewReader.onResume()
        }

        if (_binding != null && !isReaderOpen) {
            loadRecentBooks()
        }
    }

    /**
     * Saves the reader flag and title, and the WebView history only while the reader is open.
     * currentReaderBook is not saved, so after a restore the share button and progress saving find
     * no book.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isReaderOpen", isReaderOpen)

        if (_binding != null) {
            outState.putString(
                "readerTitle",
                binding.textViewReaderTitle.text.toString()
            )

            if (isReaderOpen) {
                binding.webViewReader.saveState(outState)
            }
        }
    }

    /**
     * The adapters and reader must be set up before loadBooks and loadRecentBooks, which submit to
     * those adapters, and before any saved WebView state is restored.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupRecentBooksRecyclerView()
        setupListeners()
        setupReader()

        // Rebuilds the reader or list layout from the saved flag. The WebView reloads its own
        // history from the same bundle.
        if (savedInstanceState != null) {
            isReaderOpen = savedInstanceState.getBoolean("isReaderOpen", false)

            val title = savedInstanceState
                .getString("readerTitle", "Loading...")

            binding.textViewReaderTitle.text = title

            if (isReaderOpen) {
                binding.readerContainer.isVisible = true
                binding.appBarLayout.isVisible = false
                binding.swipeRefreshLayout.isVisible = false
                backPressedCallback.isEnabled = true

                binding.webViewReader.restoreState(
                    savedInstanceState
                )
            } else {
                binding.readerContainer.isVisible = false
                binding.appBarLayout.isVisible = true
                binding.swipeRefreshLayout.isVisible = true
                backPressedCallback.isEnabled = false
            }
        }

        loadBooks()
        loadRecentBooks()

        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and added again with each new view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // Preloads an ad so the first book opened can show it.
        loadInterstitialAd()
    }
}
