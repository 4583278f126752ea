/*
 * Search: the overlay MainActivity and HomeFragment show (suggestions and trends
 * from the local stand-ins of suggestqueries.google.com and trends.google.com, recent searches,
 * clipboard), voice search from Home's mic and the engine chosen on Home. A search ends in the
 * tab's WebView.
 */
package com.app.chromux

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LocalInternet

/**
 * Each test starts MainActivity, drives the search UI and checks the URL the active tab ends on,
 * or the stored history and engine preferences.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var activity: MainActivity

    @Before
    fun internet() {
        LocalInternet.start()
        // Suggestion requests echo the q parameter, so q=cat returns ["cat",["cat food","cat
        // videos"]] and suggestion row 0 reads "cat food". Trends requests get a two-item RSS feed
        // whose item 1 is "monsoon", and any other host gets a 404.
        LocalInternet.handler = { req ->
            when (req.host) {
                "suggestqueries.google.com" -> {
                    // getValue throws instead of returning null when the request has no q
                    // parameter.
                    val q = req.query.getValue("q")
                    LocalInternet.Response(200, """["$q",["$q food","$q videos"]]""", "application/json")
                }
                "trends.google.com" -> LocalInternet.Response(200, """<rss xmlns:ht="https://trends.google.com/trending/rss"><channel>
                    <item><title>cricket final</title><ht:approx_traffic>500K+</ht:approx_traffic></item>
                    <item><title>monsoon</title><ht:approx_traffic>20K+</ht:approx_traffic></item></channel></rss>""", "application/rss+xml")
                else -> LocalInternet.Response(404, "")
            }
        }
    }

    /**
     * Delegates to the shared settle helper; it is called after each action whose effects are
     * posted to the looper.
     */
    private fun idle() = settle(0)

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) {
        activity = startMain(intent).get()
    }

    /** The overlay as MainActivity shows it for the OPEN_TRENDING_SEARCH extra. */
    private fun openOverlay(): View {
        start(Intent(Intent.ACTION_MAIN).putExtra("OPEN_TRENDING_SEARCH", true))
        return overlayView()
    }

    private fun overlayView() =
        (activity.supportFragmentManager.findFragmentByTag("SearchOverlay") as DialogFragment).requireView()

    private fun submitTyped(overlay: View, text: String) {
        // Setting the text alone does not submit; the IME_ACTION_SEARCH editor action plays the
        // keyboard's search key.
        overlay.findViewById<EditText>(R.id.search_input).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        idle()
    }

    private fun tapRow(list: RecyclerView, position: Int) {
        // Suggestion and trend rows arrive only after the local HTTP answer, so this waits until
        // the adapter has a row at the requested position.
        waitUntil { (list.adapter?.itemCount ?: 0) > position }
        // A RecyclerView that has not been laid out has no view holders, so it is measured and
        // laid out at 1000x2000 first; otherwise findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun activeUrl() = activity.shownUrl

    private fun recentList() = JSONArray(recent()).let { a -> List(a.length()) { a.getString(it) } }

    /**
     * Reads the raw JSON string, which is null when nothing has been saved and again after the
     * history is cleared.
     */
    private fun recent() = activity.getSharedPreferences("search_history_prefs", Context.MODE_PRIVATE).getString("recent_searches", null)

    @Test
    fun typedTextShowsSuggestionsAndTappingOneOpensSearchTab() {
        val overlay = openOverlay()
        overlay.findViewById<EditText>(R.id.search_input).setText("cat")

        tapRow(overlay.findViewById(R.id.recycler_suggestions), 0)

        // Row 0 is "cat food", and its space is encoded as %20, not as a plus sign.
        assertEquals("https://www.google.com/search?q=cat%20food", activeUrl())
    }

    @Test
    fun overlayRecreatedByTheSystemClosesWithoutACrash() {
        val controller = startMain()
        controller.get().openSearchOverlay(); idle()
        // recreate destroys the activity while the overlay is showing, and the restored activity
        // must keep neither the fragment nor a visible dialog.
        controller.recreate(); idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("SearchOverlay"))
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun trendingFeedIsListedAndTappingAnEntrySearchesIt() {
        val overlay = openOverlay()

        // Row 1 of the feed is "monsoon"; only the item's title becomes the query, not its traffic
        // figure.
        tapRow(overlay.findViewById(R.id.recycler_trending), 1)

        assertEquals("https://www.google.com/search?q=monsoon", activeUrl())
    }

    @Test
    fun recentSearchesAreStoredShownRemovedAndCleared() {
        // The padded "  first  " must be stored trimmed as "first".
        submitTyped(openOverlay(), "  first  ")
        // A submitted search closes the overlay, so it is reopened before each further search.
        activity.openSearchOverlay(); idle()
        submitTyped(overlayView(), "second")
        // Newest first: "second" goes in front of "first".
        assertEquals("""["second","first"]""", recent())

        activity.openSearchOverlay(); idle()
        val chips = overlayView().findViewById<ChipGroup>(R.id.chip_group_recent)
        assertEquals(2, chips.childCount)
        // With newest first, chip 1 is "first", and a long press removes only that entry.
        chips.getChildAt(1).performLongClick()
        assertEquals("""["second"]""", recent())

        overlayView().findViewById<View>(R.id.btn_delete_history).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(recent())
    }

    @Test
    fun historyKeepsFifteenNewestWithoutDuplicates() {
        // Seeds q1..q15 with q1 at the front, which fills the history to its limit of 15.
        val stored = (1..15).map { "q$it" }
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("search_history_prefs", Context.MODE_PRIVATE)
            .edit().putString("recent_searches", JSONArray(stored).toString()).commit()

        submitTyped(openOverlay(), "q7")
        // Resubmitting q7 moves it to the front without adding a second copy: [q7, q1..q6,
        // q8..q15], still 15 entries.
        assertEquals(listOf("q7") + (stored - "q7"), recentList())

        activity.openSearchOverlay(); idle()
        submitTyped(overlayView(), "new")
        // A new query at the limit drops the last entry, q15, giving [new, q7, q1..q6, q8..q14].
        assertEquals(listOf("new", "q7") + (stored - "q7" - "q15"), recentList())
    }

    @Test
    fun clipboardTextIsOfferedAndSearched() {
        val clipboard = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // The copied text is padded with spaces, and the search below must use it trimmed.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "  kotlin coroutines  "))

        val overlay = openOverlay()
        // The clipboard section is visible only while the clipboard holds text.
        assertEquals(View.VISIBLE, overlay.findViewById<View>(R.id.section_clipboard).visibility)
        overlay.findViewById<View>(R.id.btn_clipboard_go).performClick()
        idle()

        assertEquals("https://www.google.com/search?q=kotlin%20coroutines", activeUrl())
    }

    @Test
    fun voiceSearchAsksForMicrophoneThenSearchesSpokenText() {
        start()
        // The prompts MainActivity shows at start are dismissed first, as a user would
        generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .forEach { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_CANCELED, null) }

        activity.findViewById<View>(R.id.btn_voice_search).performClick()
        // Tapping the mic first asks for RECORD_AUDIO alone; speech recognition starts only after
        // the grant.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The grant is delivered as the result of the permission request intent, carrying the
        // extras that the Activity Result API reads; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.RECORD_AUDIO))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(0)))
        val speech = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)

        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("weather today"))
        // The first entry of EXTRA_RESULTS, "weather today", becomes the query.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, spoken)
        idle()

        assertEquals("https://www.google.com/search?q=weather%20today", activeUrl())
    }

    @Test
    fun chosenEngineIsStoredAndUsedForSearches() {
        start()
        // Home's engine icon opens the picker dialog, and choosing Bing stores "Bing" under
        // search_engine in ChromuxSettings.
        activity.findViewById<View>(R.id.btn_search_engine_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_se_bing).performClick()
        idle()
        assertEquals("Bing", activity.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE).getString("search_engine", null))

        activity.openSearchOverlay(); idle()
        // "a b&c" checks the encoding: the space becomes %20 and & becomes %26, so the ampersand
        // cannot split the query string.
        submitTyped(overlayView(), "a b&c")

        assertEquals("https://www.bing.com/search?q=a%20b%26c", activeUrl())
    }
}
