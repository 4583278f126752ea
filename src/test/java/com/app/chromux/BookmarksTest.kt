package com.app.chromux

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LocalInternet
import unnamed.BookmarkManager
import unnamed.BookmarkSwipeCallback

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    @Before
    fun setUp() {
        LocalInternet.start()
        // The manifest's androidx.startup provider (WorkManager), which Robolectric does not install
        installStartupProvider()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    private fun saved(a: MainActivity) = JSONArray(a.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).getString("bookmarks", "[]"))

    private fun snackbars(v: View): List<String> =
        if (v.id == com.google.android.material.R.id.snackbar_text) listOf((v as TextView).text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { snackbars(v.getChildAt(it)) } else emptyList()

    private fun openBookmarks(a: MainActivity): BookmarksFragment {
        a.showHomeMenu(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_menu_bookmarks).performClick(); idle()
        return a.supportFragmentManager.findFragmentById(R.id.fragment_container) as BookmarksFragment
    }

    private fun list(f: BookmarksFragment) = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** The shown rows by their title. */
    private fun rows(f: BookmarksFragment): Map<String, View> {
        val list = list(f).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .associateBy { it.findViewById<TextView>(R.id.text_title).text.toString() }
    }

    @Test
    fun topBarButtonBookmarksTheShownPageOnce() {
        val a = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")))
        val wv = a.findCurrentWebFragment()!!.webView!!
        shadowOf(wv).webChromeClient.onReceivedTitle(wv, "Example Page")

        a.findViewById<View>(R.id.btn_bookmark).performClick()
        waitUntil { "Bookmark added" in snackbars(a.window.decorView) }
        a.findViewById<View>(R.id.btn_bookmark).performClick()
        waitUntil { "Already bookmarked" in snackbars(a.window.decorView) }

        assertEquals(1, saved(a).length())
        assertEquals("Example Page", saved(a).getJSONObject(0).getString("title"))
        assertEquals("https://example.org/page", saved(a).getJSONObject(0).getString("url"))
    }

    @Test
    fun listShowsBookmarksAndTapOpensOneInTab() {
        val a = start()
        BookmarkManager.getInstance().addBookmark(a, "Kotlin", "https://kotlinlang.org/")
        BookmarkManager.getInstance().addBookmark(a, "Android", "https://developer.android.com/")
        val f = openBookmarks(a)
        waitUntil { rows(f).keys == setOf("Kotlin", "Android") }

        rows(f).getValue("Kotlin").performClick(); idle()
        assertEquals("https://kotlinlang.org/", a.tabManager.getActiveTab()?.url)
        assertEquals("https://kotlinlang.org/", shadowOf(a.findCurrentWebFragment()!!.webView).lastLoadedUrl)
    }

    // An empty list shows the empty state's title, not a blank page.
    @Test
    fun emptyListShowsItsEmptyState() {
        val empty = openBookmarks(start()).requireView().findViewById<ViewGroup>(R.id.empty_state)
        waitUntil { empty.isShown }
        assertEquals(empty.context.getString(R.string.bookmarks_empty_title), (empty.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun addButtonSavesTypedBookmarkWithHttps() {
        val a = start()
        val f = openBookmarks(a)
        f.requireView().findViewById<View>(R.id.fab_add).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextInputLayout>(R.id.input_title).editText!!.setText("Docs")
        dialog.findViewById<TextInputLayout>(R.id.input_url).editText!!.setText("docs.example.org")
        dialog.findViewById<View>(android.R.id.button1).performClick()

        waitUntil { rows(f).keys == setOf("Docs") }
        assertEquals("https://docs.example.org", saved(a).getJSONObject(0).getString("url"))
    }

    @Test
    fun swipeDeletesOneAndSelectionDeletesSeveral() {
        val a = start()
        for (name in listOf("A", "B", "C")) BookmarkManager.getInstance().addBookmark(a, name, "https://$name.example/")
        val f = openBookmarks(a)
        waitUntil { rows(f).size == 3 }

        BookmarkSwipeCallback(f).onSwiped(list(f).getChildViewHolder(rows(f).getValue("A")), ItemTouchHelper.LEFT)
        waitUntil { rows(f).keys == setOf("B", "C") }
        rows(f).getValue("B").performLongClick()
        rows(f).getValue("C").performLongClick()
        assertEquals("2 Selected", f.requireView().findViewById<TextView>(R.id.header_title).text)
        f.requireView().findViewById<View>(R.id.btn_delete).performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()

        waitUntil { saved(a).length() == 0 && rows(f).isEmpty() }
        assertEquals("2 bookmarks deleted", ShadowToast.getTextOfLatestToast())
    }
}
