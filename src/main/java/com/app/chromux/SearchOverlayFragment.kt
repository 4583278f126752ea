/*
 * Full-screen search dialog that gathers a query from typing, voice, clipboard text, recent-search
 * chips, trending items or autocomplete rows, and hands it to the host through onSearchSubmit.
 * Quick-action pills go to onActionClick instead. Every entry point ends in submitSearch, which
 * moves the query to the front of a 15-entry history in SharedPreferences, hides the keyboard,
 * dismisses the dialog and then calls the host. onViewCreated must bind views before anything
 * else, because all view fields are lateinit. Typing is debounced through the shared searchJob, so
 * only the last pending autocomplete request runs.
 */
package com.app.chromux

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.SearchHistory
import unnamed.SearchTextWatcher

// ── Search Overlay Fragment ──────────────────────────────────────────────────
//
//  A full-screen DialogFragment that acts as the search assistant.
//  Displays recent searches, clipboard detection, trending terms, and live
//  autocomplete suggestions.
//
//  Callbacks:
//    onSearchSubmit(query) — called when the user submits a search
//    onActionClick(action)  — called for quick-action pills ("incognito", etc.)
// ─────────────────────────────────────────────────────────────────────────────

class SearchOverlayFragment(
    private val onSearchSubmit: (String) -> Unit = {},
    private val onActionClick: (String) -> Unit = {}
) : DialogFragment() {

    // ── View references ────────────────────────────────────────────────────
    private lateinit var searchInput: EditText
    /**
     * Every view field here is lateinit and assigned only in bindViews. Reading one before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var btnClear: ImageView
    private lateinit var btnBack: ImageView
    private lateinit var btnMic: ImageView
    private lateinit var sectionClipboard: View
    private lateinit var textClipboard: TextView
    private lateinit var btnClipboardGo: View
    lateinit var sectionRecent: View
    private lateinit var chipGroupRecent: ChipGroup
    private lateinit var btnDeleteHistory: View
    lateinit var sectionTrending: View
    lateinit var recyclerTrending: RecyclerView
    lateinit var recyclerSuggestions: RecyclerView

    // ── Speech Recognition ───────────────────────────────────────────────────
    private val speechRecognizerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The launcher is registered in a property initializer, which satisfies the rule that
            // registerForActivityResult runs before the fragment is started. Only the first,
            // best-ranked recognition result is used. An empty or missing list does nothing.
            val matches = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val spokenText = matches?.firstOrNull()
            if (!spokenText.isNullOrEmpty()) {
                // The spoken text is shown in the box before submitting. This fires the
                // TextWatcher, but submitSearch dismisses the dialog right away.
                searchInput.setText(spokenText)
                submitSearch(spokenText)
            }
        }
    }

    // ── Adapters ───────────────────────────────────────────────────────────
    lateinit var suggestionAdapter: SuggestionAdapter

    // ── Search debounce ────────────────────────────────────────────────────
    var searchJob: Job? = null

    // ─────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, so the app theme replaces the
        // default dialog frame.
        setStyle(STYLE_NORMAL, R.style.Theme_Chromux_Main)
        // Re-created by the system (no-argument constructor), the overlay has lost its host's
        // callbacks, so it closes; the user opens search again.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Window setup runs before inflation. It makes the dialog fill the screen with a
        // transparent background, so the layout draws the whole overlay.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setWindowAnimations(android.R.style.Animation_Dialog)
        }
        return inflater.inflate(R.layout.fragment_search_overlay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters. bindViews fills the lateinit fields that every later step uses.
        // setupAdapters must run before loadTrendingSearches, because that step finds its adapter
        // through a cast and skips the list when no TrendingAdapter is attached.
        bindViews(view)
        setupListeners()
        setupAdapters()
        loadClipboardContent()
        loadRecentSearches()
        loadTrendingSearches()
        // Auto-focus the search input and show keyboard
        searchInput.requestFocus()
        // SOFT_INPUT_STATE_VISIBLE asks the window to open the keyboard together with the focus
        // request above.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    // ─────────────────────────────────────────────────────────────────────
    //  View binding
    // ─────────────────────────────────────────────────────────────────────

    private fun bindViews(view: View) {
        searchInput = view.findViewById(R.id.search_input)
        btnClear = view.findViewById(R.id.btn_clear)
        btnBack = view.findViewById(R.id.btn_back)
        btnMic = view.findViewById(R.id.btn_mic)
        sectionClipboard = view.findViewById(R.id.section_clipboard)
        textClipboard = view.findViewById(R.id.text_clipboard)
        btnClipboardGo = view.findViewById(R.id.btn_clipboard_go)
        sectionRecent = view.findViewById(R.id.section_recent)
        chipGroupRecent = view.findViewById(R.id.chip_group_recent)
        btnDeleteHistory = view.findViewById(R.id.btn_delete_history)
        sectionTrending = view.findViewById(R.id.section_trending)
        recyclerTrending = view.findViewById(R.id.recycler_trending)
        recyclerSuggestions = view.findViewById(R.id.recycler_suggestions)

        // Quick action pills
        view.findViewById<View>(R.id.pill_incognito).setOnClickListener { onIncognitoClick(it) }
        view.findViewById<View>(R.id.pill_downloads).setOnClickListener { onDownloadsClick(it) }
        view.findViewById<View>(R.id.pill_news).setOnClickListener { onNewsClick(it) }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Listeners
    // ─────────────────────────────────────────────────────────────────────

    private fun setupListeners() {
        // Back button — dismiss overlay
        btnBack.setOnClickListener { dismissOverlay(it) }

        // Clear button — reset search text
        btnClear.setOnClickListener { clearSearchInput(it) }

        // Voice-to-text
        btnMic.setOnClickListener { startVoiceSearch(it) }

        // IME search action (keyboard "Search" button)
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            handleEditorAction(actionId)
        }

        // Live text change — debounced autocomplete (SearchTextWatcher runs searchSuggestionsTask)
        searchInput.addTextChangedListener(SearchTextWatcher(this))

        // Delete all recent search history
        btnDeleteHistory.setOnClickListener { showClearHistoryDialog(it) }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Clipboard detection
    // ─────────────────────────────────────────────────────────────────────

    private fun loadClipboardContent() {
        try {
            val clipboard = requireContext()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // When there is no primary clip, the section keeps whatever visibility the layout gave
            // it.
            if (clipboard.hasPrimaryClip()) {
                val clip = clipboard.primaryClip
                val text = clip?.getItemAt(0)?.text?.toString()?.trim()

                // Only text longer than three characters is offered. "abc" hides the section,
                // while "abcd" shows it. The click listener captures this trimmed text.
                if (!text.isNullOrEmpty() && text.length > 3) {
                    sectionClipboard.visibility = View.VISIBLE
                    textClipboard.text = text
                    btnClipboardGo.setOnClickListener {
                        submitClipboardQuery(text, it)
                    }
                } else {
                    sectionClipboard.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            // Hide the clipboard section if it cannot be read
            sectionClipboard.visibility = View.GONE
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Recent searches
    // ─────────────────────────────────────────────────────────────────────

    private fun loadRecentSearches() {
        // The chip list is rebuilt from scratch every time, so this is also how the screen
        // refreshes after entries are removed or cleared.
        val searches = SearchHistory.getSavedSearches(requireContext())

        if (searches.isEmpty()) {
            sectionRecent.visibility = View.GONE
            return
        }

        sectionRecent.visibility = View.VISIBLE
        // Old chips are removed first, so repeated calls never add duplicates.
        chipGroupRecent.removeAllViews()

        searches.forEach { query ->
            val chip = Chip(requireContext()).apply {
                text = query
                isCloseIconVisible = false
                chipBackgroundColor = ColorStateList.valueOf(
                    requireContext().getColor(R.color.chip_background)
                )
                setTextColor(requireContext().getColor(R.color.text_primary))
                chipStrokeWidth = 0f

                // A tap submits the stored string exactly as saved, with no retyping.
                setOnClickListener { submitRecentQuery(query, it) }

                // Long-press to remove individual entry from history
                setOnLongClickListener {
                    removeRecentSearch(query, it)
                    true
                }
            }
            chipGroupRecent.addView(chip)
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Trending searches
    // ─────────────────────────────────────────────────────────────────────

    private fun loadTrendingSearches() {
        // TrendingLoader fetches the trends feed on IO and fills the TrendingAdapter on Main, or
        // hides the section when nothing comes back. The triple order is rank, query, volume.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                TrendingLoader(this@SearchOverlayFragment).load()
            } catch (e: Exception) {
                // Hide the trending section on failure
                sectionTrending.visibility = View.GONE
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Autocomplete
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Runs when the trimmed text becomes empty. It hides suggestions, shows the trending section
     * again, and re-reads history so the chips match storage.
     */
    fun showDefaultState() {
        recyclerSuggestions.visibility = View.GONE
        sectionTrending.visibility = View.VISIBLE
        loadRecentSearches()
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Adapters
    // ─────────────────────────────────────────────────────────────────────

    private fun setupAdapters() {
        // Picking a suggestion puts it in the box with the cursor at the end, then submits it. The
        // text change restarts the debounce, but the submit dismisses the dialog first.
        suggestionAdapter = SuggestionAdapter { suggestion ->
            searchInput.setText(suggestion)
            searchInput.setSelection(suggestion.length)
            submitSearch(suggestion)
        }

        recyclerSuggestions.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = suggestionAdapter
        }

        recyclerTrending.apply {
            layoutManager = LinearLayoutManager(context)
            // The trending click path mirrors the suggestion path, so both entry points behave the
            // same way.
            adapter = TrendingAdapter { query ->
                searchInput.setText(query)
                searchInput.setSelection(query.length)
                submitSearch(query)
            }
        }
    }

    // ── Trending adapter (simple Triple-based list) ──────────────────────

    inner class TrendingAdapter(
        val onClick: (String) -> Unit
    ) : RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder>() {

        /**
         * Each entry holds the rank label, the query and the volume text, built in
         * loadTrendingSearches.
         */
        private var list: List<Triple<String, String, String>> = listOf() // rank, query, volume

        /**
         * Every submit replaces the whole list and rebinds all rows. This is acceptable because
         * the list is replaced wholesale and is not edited item by item.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun submitList(newList: List<Triple<String, String, String>>) {
            list = newList
            notifyDataSetChanged()
        }

        override fun getItemCount() = list.size

        inner class TrendingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textRank: TextView = view.findViewById(R.id.text_rank)
            val textQuery: TextView = view.findViewById(R.id.text_query)
            val textVolume: TextView = view.findViewById(R.id.text_volume)

            /**
             * The badge color depends on the adapter position, not the rank text. The first three
             * rows get highlight colors and all others share gray.
             */
            fun bind(item: Triple<String, String, String>, position: Int) {
                val (rank, query, volume) = item
                textRank.text = rank
                textQuery.text = query
                textVolume.text = volume

                // Color the rank badge based on position
                val badgeColor = when (position) {
                    0 -> "#FF5252"  // Red for #1
                    1 -> "#FFB74D"  // Orange for #2
                    2 -> "#FFD54F"  // Yellow for #3
                    else -> "#555555" // Gray for others
                }
                textRank.setBackgroundColor(Color.parseColor(badgeColor))

                // The listener captures this row's query, so a recycled holder is rewired on each
                // bind.
                itemView.setOnClickListener { onClick(query) }
            }
        }

        /**
         * Rows inflate with attachToRoot false, because RecyclerView attaches the views itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trending_search_card, parent, false)
            return TrendingViewHolder(view)
        }

        override fun onBindViewHolder(holder: TrendingViewHolder, position: Int) {
            // The position is passed along so bind can choose the badge color.
            holder.bind(list[position], position)
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Actions
    // ─────────────────────────────────────────────────────────────────────

    fun submitSearch(query: String) {
        // Blank input, such as "   ", returns before any history write or dismissal. After this
        // guard the trimmed text is never empty.
        if (query.isBlank()) return
        val context = requireContext()
        val trimmed = query.trim()
        if (trimmed.isNotEmpty()) {
            // Move the query to the front of the history, keeping at most 15 entries
            val current = SearchHistory.getSavedSearches(context).toMutableList()
            // Removing the query first keeps history free of duplicates. Repeating a query moves
            // it to the front and does not add a copy. With 15 stored entries and a new query, the
            // list grows to 16 and the oldest entry is dropped.
            current.remove(trimmed)
            current.add(0, trimmed)
            if (current.size > 15) {
                current.removeAt(current.lastIndex)
            }
            // History is stored as a JSON array string under "recent_searches" in private
            // preferences. apply() writes asynchronously.
            val json = Gson().toJson(current)
            val prefs = context.getSharedPreferences(
                "search_history_prefs", Context.MODE_PRIVATE
            )
            prefs.edit().putString("recent_searches", json).apply()
        }
        // The keyboard is hidden while the input still has a window token, which means before
        // dismiss. The host receives the untrimmed query only after the dialog is closed.
        hideKeyboard()
        dismiss()
        // Delegate to the host
        onSearchSubmit(query)
    }

    private fun startVoiceSearch(view: View) {
        try {
            // Uses the free-form language model with the default locale and a prompt on the system
            // recognizer screen.
            val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak a search term...")
            }
            // When no activity can handle the intent, launch throws, and the catch block shows a
            // toast instead.
            speechRecognizerLauncher.launch(speechIntent)
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                "Your device doesn't support speech input",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun clearSearchInput(view: View) {
        // Setting empty text triggers afterTextChanged, which hides the clear button and restores
        // the default sections.
        searchInput.setText("")
    }

    private fun dismissOverlay(view: View) {
        dismiss()
    }

    private fun handleEditorAction(actionId: Int): Boolean {
        // Returning true consumes the IME search action. Any other action returns false and keeps
        // its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch(searchInput.text.toString())
            return true
        }
        return false
    }

    /**
     * The clipboard text was already trimmed and length-checked in loadClipboardContent.
     */
    private fun submitClipboardQuery(text: String, view: View) {
        submitSearch(text)
    }

    private fun submitRecentQuery(query: String, view: View) {
        submitSearch(query)
    }

    /**
     * Only the first matching entry is removed from the stored list. The chips are then rebuilt.
     * If no entries remain, loadRecentSearches hides the section.
     */
    private fun removeRecentSearch(query: String, view: View): Boolean {
        val current = SearchHistory.getSavedSearches(requireContext()).toMutableList()
        current.remove(query)
        val json = Gson().toJson(current)
        val prefs = requireContext().getSharedPreferences(
            "search_history_prefs", Context.MODE_PRIVATE
        )
        prefs.edit().putString("recent_searches", json).apply()
        loadRecentSearches()
        return true // consume the long-click event
    }

    private fun showClearHistoryDialog(view: View) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear Recent Searches?")
            .setMessage("This will remove all your recently searched terms from this device.")
            .setPositiveButton("Clear") { _, _ ->
                val prefs = requireContext().getSharedPreferences(
                    "search_history_prefs", Context.MODE_PRIVATE
                )
                // The key is removed rather than set to an empty list. The reload that follows
                // finds no saved searches and hides the recent section.
                prefs.edit().remove("recent_searches").apply()
                loadRecentSearches()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Each pill reports a fixed action string to the host and then closes the overlay. Unlike
     * submitSearch, it records no history.
     */
    private fun onIncognitoClick(view: View) {
        onActionClick("incognito")
        dismiss()
    }

    private fun onDownloadsClick(view: View) {
        onActionClick("downloads")
        dismiss()
    }

    private fun onNewsClick(view: View) {
        onActionClick("news")
        dismiss()
    }

    private fun hideKeyboard() {
        // Uses the search field's window token, so it depends on bindViews having run and on the
        // view still being attached.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchInput.windowToken, 0)
    }
}
