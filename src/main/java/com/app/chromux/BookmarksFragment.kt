/*
 * Runs a bookmarks screen: it lists saved bookmarks, opens one in a new browser tab on tap, and
 * supports multi-select deletion, swipe handling and adding a bookmark through a dialog.
 * onViewCreated wires the toolbar, list and swipe helper, then starts loading; loading, saving and
 * deleting run as coroutines on the IO dispatcher. The fragment shares bookmarksList and
 * selectedItems with those coroutine blocks and the adapter. Selection mode follows from whether
 * selectedItems is non-empty, and it changes how taps, the back button and the header behave.
 * Theme colors are re-applied on every resume.
 */
package com.app.chromux

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.chromux.databinding.FragmentBookmarksBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BackPressHandler
import unnamed.BookmarkItem
import unnamed.BookmarkSelectionCounter
import unnamed.BookmarkSwipeCallback
import unnamed.DeleteBookmarkAction
import unnamed.LoadBookmarksCoroutine
import unnamed.SaveBookmarkTask

class BookmarksFragment : Fragment(), BackPressHandler {
    
    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is null outside that
     * window.
     */
    private var _binding: FragmentBookmarksBinding? = null
    /**
     * Throws if read while _binding is null, so it must not be used before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = _binding!!
    
    lateinit var bookmarksAdapter: BookmarksAdapter
    /**
     * The adapter is built around this same list instance, so edits to it are what the unfiltered
     * list shows.
     */
    val bookmarksList = mutableListOf<BookmarkItem>()
    
    private var isSearchMode = false
    private var isSelectionMode = false
    private var searchQuery = ""
    /**
     * Holds bookmarkId values, not items, so a selection is matched by id even if the item objects
     * are replaced.
     */
    val selectedItems = mutableSetOf<String>()
    
    companion object {
        private const val TAG = "BookmarksFragment"
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View {
        _binding = FragmentBookmarksBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()
        setupSearch()
        setupSwipeToDelete()
        // Loading runs last so that the adapter and recycler view already exist when it starts.
        loadBookmarks()
    }

    /**
     * Applies theme colors to the screen.
     *
     * Night mode → gradient background, white/light text.
     * Light mode → light background, dark text.
     */
    private fun applyThemeStyling(isNightMode: Boolean) {
        val ctx = requireContext()

        // Text / icon colors
        val textColor: Int = if (isNightMode) {
            ContextCompat.getColor(ctx, R.color.white)
        } else {
            ContextCompat.getColor(ctx, R.color.text_primary)
        }
        val textTertiary: Int = if (isNightMode) {
            android.graphics.Color.parseColor("#B3FFFFFF")  // ~70% white
        } else {
            ContextCompat.getColor(ctx, R.color.text_secondary)
        }
        val iconTint: Int = if (isNightMode) {
            ContextCompat.getColor(ctx, R.color.white)
        } else {
            ContextCompat.getColor(ctx, R.color.text_primary)
        }

        // Apply on the root background
        (binding.root as? LinearLayout)?.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        )

        // Header title
        binding.headerTitle.setTextColor(textColor)

        // Back button
        binding.btnBack.imageTintList = android.content.res.ColorStateList.valueOf(iconTint)

        // Delete button
        binding.btnDelete.imageTintList = android.content.res.ColorStateList.valueOf(iconTint)

        // Empty state
        val container = binding.emptyState
        // The empty-state container's children are read by position, so the layout must keep icon,
        // title and subtitle in that order; the safe casts skip any child of a different type
        // instead of crashing.
        val emptyIcon = container.getChildAt(0) as? android.widget.ImageView
        val emptyTitle = container.getChildAt(1) as? android.widget.TextView
        val emptySubtitle = container.getChildAt(2) as? android.widget.TextView
        emptyIcon?.imageTintList = android.content.res.ColorStateList.valueOf(iconTint)
        emptyTitle?.setTextColor(textColor)
        emptySubtitle?.setTextColor(textTertiary)

        // Sync status bar icons with theme
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener { onToolbarBackClick() }
        binding.btnDelete.setOnClickListener { onToolbarDeleteClick() }
    }
    
    private fun setupRecyclerView() {
        bookmarksAdapter = BookmarksAdapter(
            bookmarksList,
            { bookmark -> openBookmark(bookmark) },
            { bookmark -> toggleItemSelection(bookmark) }
        )
        
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = bookmarksAdapter
        }
        
        binding.fabAdd.setOnClickListener { onAddButtonClick() }
    }
    
    private fun setupSearch() {
    }
    
    private fun setupSwipeToDelete() {
        // The helper is attached after setupRecyclerView has set the adapter, as fixed by the
        // order in onViewCreated.
        val itemTouchHelper = ItemTouchHelper(BookmarkSwipeCallback(this))
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }
    
    fun loadBookmarks() {
        // The block runs on the IO dispatcher inside this fragment's lifecycleScope.
        lifecycleScope.launch(Dispatchers.IO, block = LoadBookmarksCoroutine(this))
    }
    
    /**
     * With an empty query the adapter gets the full list; otherwise a new list holding items whose
     * title or URL contains the query, ignoring case, so "WIKI" matches a title of "Wikipedia".
     */
    private fun filterBookmarks() {
        if (searchQuery.isEmpty()) {
            bookmarksAdapter.updateBookmarks(bookmarksList)
        } else {
            val filtered = bookmarksList.filter {
                it.bookmarkTitle.contains(searchQuery, ignoreCase = true) ||
                it.bookmarkUrl.contains(searchQuery, ignoreCase = true)
            }
            bookmarksAdapter.updateBookmarks(filtered)
        }
    }
    
    fun updateEmptyState() {
        // Visibility follows the full bookmarksList, not the filtered list, so a search with no
        // matches still shows the list view rather than the empty state.
        binding.emptyState.visibility = if (bookmarksList.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (bookmarksList.isEmpty()) View.GONE else View.VISIBLE
    }
    
    fun openBookmark(bookmark: BookmarkItem) {
        // While a selection is active, a tap toggles selection instead of opening the bookmark.
        if (isSelectionMode) {
            toggleItemSelection(bookmark)
            return
        }
        
        val mainActivity = activity as? MainActivity
        val tab = mainActivity?.addNewTab(bookmark.bookmarkUrl, bookmark.bookmarkTitle)
        // The tab is switched to only when addNewTab returns one; if the host is not MainActivity,
        // the tap does nothing.
        if (tab != null) {
            mainActivity?.handleTabSwitch(tab)
        }
    }
    
    fun deleteBookmark(bookmark: BookmarkItem) {
        lifecycleScope.launch(Dispatchers.IO, block = DeleteBookmarkAction(this, bookmark))
    }
    
    fun toggleItemSelection(bookmark: BookmarkItem) {
        if (selectedItems.contains(bookmark.bookmarkId)) {
            selectedItems.remove(bookmark.bookmarkId)
        } else {
            selectedItems.add(bookmark.bookmarkId)
        }
        
        // Selection mode depends only on the set: with {a} selected, toggling a empties the set,
        // turns the mode off and takes the clearSelection path, which resets the header.
        isSelectionMode = selectedItems.isNotEmpty()
        
        if (!isSelectionMode) {
            clearSelection()
        } else {
            // The adapter receives the live set, not a copy.
            bookmarksAdapter.setSelectionMode(true, selectedItems)
            updateSelectionUI()
        }
    }
    
    fun clearSelection() {
        isSelectionMode = false
        selectedItems.clear()
        bookmarksAdapter.setSelectionMode(false, emptySet())
        updateSelectionUI()
    }
    
    private fun updateSelectionUI() {
        if (isSelectionMode) {
            // For example, three selected ids show "3 Selected" and reveal the delete button.
            binding.headerTitle.text = "${selectedItems.size} Selected"
            binding.btnDelete.visibility = View.VISIBLE
        } else {
            binding.headerTitle.text = "Bookmarks"
            binding.btnDelete.visibility = View.GONE
        }
    }
    
    private fun showAddBookmarkDialog() {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_add_bookmark, null)
        
        val titleInput = dialogView.findViewById<TextInputLayout>(R.id.input_title)
        val urlInput = dialogView.findViewById<TextInputLayout>(R.id.input_url)
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Add Bookmark")
            .setView(dialogView)
            .setPositiveButton("Add") { dialog, _ ->
                val title = titleInput?.editText?.text?.toString()?.trim() ?: ""
                val url = urlInput?.editText?.text?.toString()?.trim() ?: ""
                
                // Blank or whitespace-only fields are rejected, because both values are trimmed
                // before this check.
                if (title.isNotEmpty() && url.isNotEmpty()) {
                    val finalUrl = if (!url.startsWith("http")) "https://$url" else url
                    lifecycleScope.launch(
                        Dispatchers.IO,
                        block = SaveBookmarkTask(this@BookmarksFragment, title, finalUrl)
                    )
                } else {
                    Toast.makeText(requireContext(), "Please enter both title and URL", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun deleteSelectedBookmarks() {
        // Returning early avoids offering to delete zero bookmarks.
        if (selectedItems.isEmpty()) return
        
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Delete Bookmarks")
            .setMessage("Delete ${selectedItems.size} bookmarks?")
            .setPositiveButton("Delete") { _, _ ->
                lifecycleScope.launch(
                    Dispatchers.IO,
                    block = BookmarkSelectionCounter(this@BookmarksFragment)
                )
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    
    private fun onToolbarBackClick() {
        // In selection mode, back only leaves the selection and stays on this screen.
        if (isSelectionMode) {
            clearSelection()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    private fun onToolbarDeleteClick() {
        deleteSelectedBookmarks()
    }

    private fun onAddButtonClick() {
        showAddBookmarkDialog()
    }

    override fun onBackPressed(): Boolean {
        // Returns true only after clearing an active selection; otherwise it returns false so the
        // caller handles the back press.
        if (isSelectionMode) {
            clearSelection()
            return true
        }
        return false
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    /** Re-apply theme on resume. */
    override fun onResume() {
        super.onResume()
        // Night mode is read from the current configuration's uiMode, so a theme change made while
        // the screen was paused is picked up on return.
        val isNight = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNight)
    }
}
