/*
 * Shows the stored browsing history as a list and lets the user open, select, delete with undo,
 * and clear entries. onViewCreated wires up the toolbar, the RecyclerView, the swipe helper and
 * the first load. Loading, clearing and single-item deletion run on Dispatchers.IO, then switch
 * back to Main and touch views only while _binding is set. historyList is the one mutable list
 * given to HistoryAdapter and refreshed through updateList. selectedItems holds ids, and whether
 * it is empty decides isSelectionMode, the header title and whether the delete button shows. The
 * back button and back presses leave selection mode before they leave the screen.
 */
package com.app.chromux

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.chromux.databinding.FragmentHistoryBinding
import com.app.chromux.history.data.HistoryDatabase
import com.app.chromux.history.data.HistoryEntity as HistoryItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BackPressHandler
import unnamed.HistoryManager
import unnamed.HistorySwipeCallback

/**
 * Implements BackPressHandler so that a back press can be used up while items are selected.
 */
class HistoryFragment : Fragment(), BackPressHandler {

    // View Binding with proper null safety
    private var _binding: FragmentHistoryBinding? = null
    /**
     * Non-null view of _binding. It throws between onDestroyView and the next onCreateView, which
     * is why the coroutine callbacks test _binding instead of reading this.
     */
    val binding: FragmentHistoryBinding get() = _binding!!

    lateinit var historyAdapter: HistoryAdapter
    /**
     * Backing list given to historyAdapter at construction. Every change here is followed by
     * updateList. Search results go to the adapter as a separate filtered copy, so this list keeps
     * the full history.
     */
    val historyList = mutableListOf<HistoryItem>()
    private var isSearchMode = false
    private var searchQuery = ""
    private var isSelectionMode = false
    /**
     * Ids of the checked entries. A non-empty set is what turns selection mode on.
     */
    private val selectedItems = mutableSetOf<String>()

    companion object {
        private const val TAG = "HistoryFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupRecyclerView must run before loadHistory, because the load result calls the lateinit
     * historyAdapter and would throw if it were not yet assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecyclerView()
        setupSearch()
        setupSwipeToDelete()
        setupSelectionMode()
        loadHistory()
    }

    /**
     * Reapplied on every resume, so a day/night switch made while away from this screen shows up.
     */
    override fun onResume() {
        super.onResume()
        applyThemeStyling(isNight())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detach the adapter before the binding is released
        try {
            binding.recyclerView.adapter = null
        } catch (e: Exception) {
            // Silently handle
        }

        // From here on, binding throws until the view is created again.
        _binding = null
    }

    private fun isNight(): Boolean {
        // Keeps only the night bits of uiMode. Both UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // count as day.
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    private fun applyThemeStyling(isNight: Boolean) {
        val context = requireContext()

        val primaryTextColor = if (isNight) ContextCompat.getColor(context, R.color.white)
        else ContextCompat.getColor(context, R.color.text_primary)

        val secondaryTextColor = if (isNight) Color.parseColor("#B3FFFFFF")
        else ContextCompat.getColor(context, R.color.text_secondary)

        val tintColor = if (isNight) ContextCompat.getColor(context, R.color.white)
        else ContextCompat.getColor(context, R.color.text_primary)

        // The background is swapped only when the root is a LinearLayout. Any other root type
        // keeps its layout background.
        if (binding.root is LinearLayout) {
            val backgroundDrawable = if (isNight) {
                R.drawable.bg_premium_gradient
            } else {
                R.drawable.bg_home_light
            }

            binding.root.setBackgroundResource(backgroundDrawable)
        }

        binding.headerTitle.setTextColor(primaryTextColor)
        binding.btnBack.imageTintList = ColorStateList.valueOf(tintColor)
        binding.btnDelete.imageTintList = ColorStateList.valueOf(tintColor)

        val emptyStateContainer = binding.emptyState
        // The empty-state views are found by child position 0, 1 and 2. A child of another type
        // casts to null and is left unstyled.
        val emptyIcon = emptyStateContainer.getChildAt(0) as? ImageView
        val emptyTitle = emptyStateContainer.getChildAt(1) as? TextView
        val emptySubtitle = emptyStateContainer.getChildAt(2) as? TextView

        emptyIcon?.imageTintList = ColorStateList.valueOf(tintColor)
        emptyTitle?.setTextColor(primaryTextColor)
        emptySubtitle?.setTextColor(secondaryTextColor)

        (activity as? MainActivity)?.setStatusBarIconColor(!isNight)
    }

    private fun applyToolbarColors() {
    }

    private fun setupToolbar() {
        binding.btnBack.setOnClickListener {
            // While selecting, back cancels the selection instead of leaving the screen.
            if (isSelectionMode) {
                clearSelection()
            } else {
                parentFragmentManager.popBackStack()
            }
        }

        binding.btnDelete.setOnClickListener {
            deleteSelectedItems()
        }
    }

    private fun setupRecyclerView() {
        // The first callback is the open path and the second toggles selection. openHistoryItem
        // also switches to toggling while selection mode is on.
        historyAdapter = HistoryAdapter(
            historyList,
            { historyItem -> openHistoryItem(historyItem) },
            { historyItem -> toggleItemSelection(historyItem) }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = historyAdapter
        }
    }

    private fun setupSearch() {

    }

    private fun setupSelectionMode() {

    }

    private fun setupSwipeToDelete() {
        // HistorySwipeCallback is given this fragment. The ItemTouchHelper built on it is attached
        // to the list, so its gestures apply to these rows.
        val simpleCallback = HistorySwipeCallback(this)

        val itemTouchHelper = ItemTouchHelper(simpleCallback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    private fun loadHistory() {
        // Runs off the main thread. HistoryManager loads first with the application context, and
        // only then is the full DAO result read.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val context = requireContext()

                val manager = HistoryManager.getHistoryManager()
                manager.loadHistory(context.applicationContext)

                val historyItems = HistoryDatabase.getInstance(context).historyDao().getAllHistory()

                withContext(Dispatchers.Main) {
                    // The view may be gone by the time the IO work ends, so the list and adapter
                    // change only while _binding is non-null. The list is cleared and refilled in
                    // place because this same instance was handed to the adapter.
                    if (_binding != null) {
                        historyList.clear()
                        historyList.addAll(historyItems)
                        historyAdapter.updateList(historyList)
                        updateEmptyState()
                    }
                }
            } catch (e: Exception) {
                // Errors end here, including requireContext failing after the fragment is
                // detached. The toast shows only if the view still exists.
                withContext(Dispatchers.Main) {
                    if (_binding != null) {
                        Toast.makeText(context, "Error loading history", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Decides visibility from historyList alone, so it reflects the full history and not a
     * filtered search result.
     */
    fun updateEmptyState() {
        if (historyList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    private fun showSearchDialog() {
        try {
            val dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_search_history, null)

            val inputSearch = dialogView.findViewById<TextInputLayout>(R.id.input_search)
            // Returns early with a logged error when the inflated dialog has no input_search view.
            if (inputSearch == null) {
                android.util.Log.e(TAG, "Search input layout not found in dialog")
                Toast.makeText(requireContext(), "Search dialog error", Toast.LENGTH_SHORT).show()
                return
            }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Search History")
                .setView(dialogView)
                .setPositiveButton("Search") { _, _ ->
                    val query = inputSearch.editText?.text?.toString()?.trim() ?: ""

                    // A trimmed, non-empty query filters the list. Blank or whitespace-only input
                    // reloads the full history, and Clear does the same.
                    if (query.isNotEmpty()) {
                        searchHistory(query)
                    } else {
                        loadHistory()
                    }
                }
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Clear") { _, _ ->
                    loadHistory()
                }
                .show()

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error showing search dialog", e)
            Toast.makeText(requireContext(), "Unable to show search dialog", Toast.LENGTH_SHORT).show()
        }
    }

    private fun searchHistory(query: String) {
        try {
            // Filter the current list
            val filteredList = historyList.filter {
                it.title.contains(query, ignoreCase = true) ||
                        it.url.contains(query, ignoreCase = true)
            }

            historyAdapter.updateList(filteredList)

            // Visibility comes from the filtered result here, unlike updateEmptyState, which
            // checks the full list.
            if (filteredList.isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.emptyState.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }

            Toast.makeText(requireContext(), "Found ${filteredList.size} results", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error searching history", e)
            Toast.makeText(requireContext(), "Error searching history", Toast.LENGTH_SHORT).show()
        }
    }

    private fun filterHistory() {
        // An empty searchQuery shows the full list. Otherwise it uses the same title-or-URL match
        // as searchHistory.
        if (searchQuery.isEmpty()) {
            historyAdapter.updateList(historyList)
        } else {
            val filteredList = historyList.filter {
                it.title.contains(searchQuery, ignoreCase = true) || it.url.contains(searchQuery, ignoreCase = true)
            }
            historyAdapter.updateList(filteredList)
        }
    }

    fun openHistoryItem(historyItem: HistoryItem) {
        try {
            // In selection mode a tap toggles the item instead of opening it.
            if (isSelectionMode) {
                toggleItemSelection(historyItem)
                return
            }

            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                // Opens the entry in a new tab through MainActivity and switches to that tab. With
                // a different host activity, only an error is logged and shown.
                val newTabId = mainActivity.addNewTab(
                    url = historyItem.url,
                    title = historyItem.title
                )

                mainActivity.handleTabSwitch(newTabId)
            } else {
                android.util.Log.e(TAG, "MainActivity not found")
                Toast.makeText(requireContext(), "Unable to open link", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error opening history item", e)
            Toast.makeText(requireContext(), "Error opening link", Toast.LENGTH_SHORT).show()
        }
    }

    fun toggleItemSelection(historyItem: HistoryItem) {
        if (selectedItems.contains(historyItem.id)) {
            selectedItems.remove(historyItem.id)
        } else {
            selectedItems.add(historyItem.id)
        }

        // Selection mode follows the set. Selecting A turns it on with the header "1 Selected".
        // Deselecting A empties the set, turns the mode off and restores the title.
        isSelectionMode = selectedItems.isNotEmpty()
        historyAdapter.setSelectionMode(isSelectionMode, selectedItems)
        updateSelectionUI()
    }

    private fun selectAllItems() {
        selectedItems.clear()
        // Rebuilds the set from every id in historyList, even when a search result shows fewer
        // rows.
        historyList.forEach { selectedItems.add(it.id) }
        historyAdapter.setSelectionMode(true, selectedItems)
        updateSelectionUI()
    }

    private fun clearSelection() {
        selectedItems.clear()
        isSelectionMode = false
        historyAdapter.setSelectionMode(false, selectedItems)
        updateSelectionUI()
    }

    private fun updateSelectionUI() {
        // The header text and the delete button are driven only by isSelectionMode.
        if (isSelectionMode) {
            val selectedCount = selectedItems.size
            binding.headerTitle.text = "$selectedCount Selected"
            binding.btnDelete.visibility = View.VISIBLE
        } else {
            binding.headerTitle.text = "Browsing History"
            binding.btnDelete.visibility = View.GONE
        }
    }

    private fun deleteSelectedItems() {
        try {
            // With nothing selected, a snackbar appears and no confirmation dialog opens.
            if (selectedItems.isEmpty()) {
                Snackbar.make(binding.root, "No items selected", Snackbar.LENGTH_SHORT).show()
                return
            }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Delete Selected Items")
                .setMessage("Are you sure you want to delete ${selectedItems.size} selected items?")
                .setPositiveButton("Delete") { _, _ ->
                    try {
                        // Collected before the database call, so the list removal and the reported
                        // count use the same items. Only selected ids still present in historyList
                        // are counted, so the count can be lower than the number in the dialog
                        // message.
                        val itemsToDelete = historyList.filter { selectedItems.contains(it.id) }

                        HistoryManager.getHistoryManager()
                        val context = requireContext()
                        try {
                            // Deletes by id. If this throws, the handler returns before touching
                            // the list or the selection, so both stay as they were.
                            HistoryDatabase.getInstance(context).historyDao()
                                .deleteHistoryItems(selectedItems.toList())
                        } catch (e: Exception) {
                            Toast.makeText(requireContext(), "Failed to delete items", Toast.LENGTH_SHORT).show()
                            return@setPositiveButton
                        }

                        // For example, 5 entries with 3 selected: the list drops to 2, the
                        // selection clears, the header resets and the snackbar reads "Deleted 3
                        // items".
                        historyList.removeAll(itemsToDelete)
                        val deletedCount = itemsToDelete.size
                        historyAdapter.updateList(historyList)

                        selectedItems.clear()
                        isSelectionMode = false
                        historyAdapter.setSelectionMode(false, selectedItems)
                        updateSelectionUI()
                        updateEmptyState()

                        Snackbar.make(binding.root, "Deleted $deletedCount items", Snackbar.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        android.util.Log.e(TAG, "Error deleting selected items", e)
                        Toast.makeText(requireContext(), "Error deleting items", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error in deleteSelectedItems", e)
            Toast.makeText(requireContext(), "Error deleting items", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showClearHistoryDialog() {
        // Asks for confirmation first. Only the Clear button calls clearHistory.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear History")
            .setMessage("Are you sure you want to clear all browsing history? This action cannot be undone.")
            .setPositiveButton("Clear") { _, _ ->
                clearHistory()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun clearHistory() {
        lifecycleScope.launch(Dispatchers.IO) {
            // requireContext runs as the coroutine starts, outside the try. The context used by
            // both toasts below is captured here.
            val context = requireContext()

            try {
                // The database is cleared before HistoryManager. If either throws, historyList is
                // left untouched and the error message includes the exception text.
                HistoryDatabase.getInstance(context).historyDao().clearAllHistory()
                HistoryManager.getHistoryManager().clearHistory(context)

                withContext(Dispatchers.Main) {
                    // historyList is emptied only after both stores are cleared successfully.
                    if (_binding != null) { // Check if the fragment's view is still valid
                        historyList.clear()
                        historyAdapter.updateList(historyList)
                        updateEmptyState()

                        Toast.makeText(context, "History cleared successfully", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (_binding != null) { // Check again before showing UI feedback
                        Toast.makeText(context, "Error clearing history: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Uses up the press only to leave selection mode, returning true. Otherwise it returns
        // false.
        return when {
            isSelectionMode -> {
                clearSelection()
                true
            }
            else -> false
        }
    }

    fun deleteHistoryItem(historyItem: HistoryItem) {
        // Removes one entry from the database by id first, then from historyList, and offers an
        // undo.
        lifecycleScope.launch(Dispatchers.IO) {

            val context = requireContext()

            // The context captured above is reused later, when the undo action writes the row
            // back.
            try {
                HistoryDatabase.getInstance(context)
                    .historyDao()
                    .deleteHistoryItem(historyItem.id)

                withContext(Dispatchers.Main) {
                    if (_binding != null) {

                        // The position is looked up by id after the database delete. A result of
                        // -1 means the entry is no longer listed, and the UI is left unchanged.
                        val position = historyList.indexOfFirst {
                            it.id == historyItem.id
                        }

                        if (position != -1) {
                            val deletedItem = historyList.removeAt(position)
                            historyAdapter.updateList(historyList)

                            updateEmptyState()

                            Snackbar.make(
                                binding.root,
                                "Item deleted",
                                Snackbar.LENGTH_LONG
                            ).setAction("Undo") {

                                // Undo puts the item back at its old index. For example, an item
                                // removed from index 2 of 5 returns to index 2. The list and empty
                                // state are restored before the row is written back on IO.
                                historyList.add(
                                    position,
                                    deletedItem
                                )

                                historyAdapter.updateList(historyList)
                                updateEmptyState()

                                // The database insert runs after the list is already restored. A
                                // failure there is only logged.
                                lifecycleScope.launch(Dispatchers.IO) {

                                    try {
                                        HistoryDatabase.getInstance(
                                            context
                                        ).historyDao()
                                            .insertHistoryItem(deletedItem)
                                    } catch (e: Exception) {
                                        android.util.Log.e(
                                            TAG,
                                            "Error restoring history item",
                                            e
                                        )
                                    }
                                }
                            }.show()
                        }
                    }
                }
            } catch (e: Exception) {
                // When the database delete fails, historyList is unchanged and an error snackbar
                // shows if the view still exists.
                android.util.Log.e(TAG, "Error deleting history item", e)
                withContext(Dispatchers.Main) {
                    if (_binding != null) {
                        Snackbar.make(
                            binding.root,
                            "Error deleting item",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
