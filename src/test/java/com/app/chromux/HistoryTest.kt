/*
 * These tests check that browsing history is written to HistoryDatabase when a page finishes
 * loading, with one row per URL whose lastVisit moves forward on each later visit. They also check
 * that incognito pages stay out of it, and that the history screen and the settings screen delete
 * it. Each test starts MainActivity through Robolectric and calls the WebView client's
 * onPageFinished directly instead of loading a real page. The stored rows are then polled with
 * waitUntil, because the writes are not finished when the call returns. setUp installs the startup
 * provider and drops the database singleton before any activity starts, so each test opens its own
 * store.
 */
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
import com.app.chromux.history.data.HistoryDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LocalInternet
import unnamed.HistoryManager
import unnamed.HistorySwipeCallback

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Before
    fun setUp() {
        LocalInternet.start()
        // The manifest's androidx.startup provider (WorkManager), which Robolectric does not install
        installStartupProvider()
        HistoryDatabase.instance = null // a new process: the database of the previous test is gone
    }

    /**
     * This runs only the tasks already due on the paused main looper. It does not wait for
     * background threads, which is why the checks poll with waitUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The default ACTION_MAIN intent opens the home screen. The idle after setup() commits any
     * fragment transactions posted during start.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    private fun stored(c: Context) = HistoryDatabase.getInstance(c).historyDao().getAllHistory()

    private fun finishPage(web: WebFragment, url: String) =
        shadowOf(web.webView).webViewClient.onPageFinished(web.webView, url)

    /**
     * Opens the home menu dialog and clicks one of its buttons, idling after each step. The dialog
     * must exist before its button is looked up, and the click's fragment change must be committed
     * before the caller looks for the new fragment.
     */
    private fun menu(a: MainActivity, button: Int) {
        a.showHomeMenu(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick(); idle()
    }

    private fun rows(list: RecyclerView, title: Int): Map<String, View> {
        // measure(0, 0) is an UNSPECIFIED spec. The 20000 px tall layout lets the list bind every
        // row at once, so each adapter position has a ViewHolder. A position still unbound is
        // dropped by mapNotNull, and rows with equal titles collapse to the last one in
        // associateBy.
        list.measure(0, 0); list.layout(0, 0, 1000, 20000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .associateBy { it.findViewById<TextView>(title).text.toString() }
    }

    @Test
    fun finishedPageIsRecordedOncePerUrl() {
        val a = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")))
        finishPage(a.findCurrentWebFragment()!!, "https://example.org/a")
        waitUntil { stored(a).size == 1 }
        val first = stored(a).single()
        // The 5 ms pause makes the second visit's timestamp strictly later than the first, so the
        // lastVisit comparison below can become true.
        Thread.sleep(5)
        finishPage(a.findCurrentWebFragment()!!, "https://example.org/a")
        // single() throws if the second finish added another row, so this wait also checks the
        // one-row-per-URL rule.
        waitUntil { stored(a).single().lastVisit > first.lastVisit }

        assertEquals("https://example.org/a", first.url)
        assertEquals("example.org", first.domain)
    }

    @Test
    fun incognitoPagesAreNotRecorded() {
        // The private page finishes before the public one, so a private write would already be due
        // by the time the public row appears.
        val incognito = Robolectric.buildActivity(IncognitoActivity::class.java).setup().get()
        incognito.openPrivatePage("example.org/private"); idle()
        val privateWeb = incognito.supportFragmentManager.findFragmentById(R.id.incognito_fragment_container) as WebFragment
        finishPage(privateWeb, "https://example.org/private")

        val a = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/public")))
        finishPage(a.findCurrentWebFragment()!!, "https://example.org/public")
        waitUntil { stored(a).isNotEmpty() }
        // The 100 ms pause gives any late private write time to land before the list is compared.
        Thread.sleep(100)
        assertEquals(listOf("https://example.org/public"), stored(a).map { it.url })
    }

    @Test
    fun historyScreenDeletesWithUndoAndOpensAnEntry() {
        val a = start()
        HistoryManager.addHistoryItem(a, "Alpha", "https://alpha.example/")
        HistoryManager.addHistoryItem(a, "Beta", "https://beta.example/")
        menu(a, R.id.btn_menu_history)
        val f = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as HistoryFragment
        val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows(list, R.id.text_title).size == 2 }

        // The swipe callback is called directly with the "Alpha" row's ViewHolder and LEFT as the
        // direction, instead of simulating a drag.
        HistorySwipeCallback(f).onSwiped(list.getChildViewHolder(rows(list, R.id.text_title).getValue("Alpha")), ItemTouchHelper.LEFT)
        waitUntil { stored(a).map { it.title } == listOf("Beta") && rows(list, R.id.text_title).size == 1 }
        // The snackbar action undoes the delete. The row must come back both in the database and
        // in the list.
        a.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { stored(a).size == 2 && rows(list, R.id.text_title).size == 2 }

        // Tapping a history row opens its URL in the active tab.
        rows(list, R.id.text_title).getValue("Beta").performClick(); idle()
        assertEquals("https://beta.example/", a.tabManager.getActiveTab()?.url)
    }

    // An empty history shows the empty state's title, not a blank page.
    @Test
    fun emptyHistoryShowsItsEmptyState() {
        val a = start()
        menu(a, R.id.btn_menu_history)
        val empty = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<ViewGroup>(R.id.empty_state)
        waitUntil { empty.isShown }
        assertEquals(a.getString(R.string.history_empty_title), (empty.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun settingsClearHistoryRemovesAllOfIt() {
        val a = start()
        HistoryManager.addHistoryItem(a, "Alpha", "https://alpha.example/")
        // An entry is also written under browsing_history in ChromuxSettings, so clearing must
        // leave both the database and HistoryManager.getHistory empty.
        a.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).edit()
            .putString("browsing_history", """[{"url":"https://old.example/","title":"Old","timestamp":1}]""").commit()
        menu(a, R.id.btn_menu_settings)
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // The click goes to the row's setting_card view, not to the row's root.
        rows(list, R.id.setting_title).getValue("Clear History").findViewById<View>(R.id.setting_card).performClick(); idle()
        // button1 is the dialog's positive button, which confirms the clear.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick(); idle()

        assertTrue(stored(a).isEmpty())
        assertTrue(HistoryManager.getHistory(a).isEmpty())
    }
}
