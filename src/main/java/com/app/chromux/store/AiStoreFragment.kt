/*
 * Runs a store screen that switches between a two-column product grid and a chat-style search.
 * onCreateView creates the ViewModel, binds views, wires both RecyclerViews, the listeners and the
 * LiveData observers, then calls viewModel.refresh. A search appends the query and a thinking
 * placeholder to viewModel.chatHistory and publishes a copy through viewModel.feeds, which the
 * chat adapter renders. It then fetches two product sources in parallel to replace the
 * placeholder. viewModel.isChatOpen drives toggleChatMode, and pull-to-refresh either leaves chat
 * mode by clearing the history or reloads the feed.
 */
package com.app.chromux.store

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.chromux.R
import com.app.chromux.store.model.ChatMessage
import com.app.chromux.store.model.PlatformFeed
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unnamed.AiStoreViewModel
import unnamed.FeedSpanSizeLookup
import unnamed.ProductActionHandler
import unnamed.ScrollLoadListener
import unnamed.StoreSearchWatcher

class AiStoreFragment : Fragment() {

    // --- ViewModel & Adapters ---
    internal lateinit var viewModel: AiStoreViewModel
    /**
     * Created with an empty list in setupRecyclerView and attached to recyclerFeeds; its item
     * count decides whether the empty state shows.
     */
    internal lateinit var feedAdapter: StoreFeedAdapter
    /**
     * Renders whatever viewModel.feeds publishes, which is a list of ChatMessage entries rather
     * than product feeds.
     */
    internal lateinit var chatAdapter: ChatAdapter

    // --- UI Components ---
    internal var swipeRefresh: SwipeRefreshLayout? = null
    internal var recyclerFeeds: RecyclerView? = null
    internal var recyclerChat: RecyclerView? = null
    internal var layoutShimmer: LinearLayout? = null
    internal var layoutEmptyState: LinearLayout? = null
    private var inputSearch: EditText? = null
    internal var btnSend: ImageView? = null
    private var layoutSearchActions: LinearLayout? = null
    private var btnPhotoSearch: ImageView? = null
    private var btnSavedDealsNav: ImageButton? = null
    private var btnFilter: ImageView? = null

    /** Shared pool handed to [StoreFeedAdapter]. */
    private val sharedViewPool = RecyclerView.RecycledViewPool()

    // --- Lifecycle ---

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // 1. Inflate the layout
        val view = inflater.inflate(R.layout.fragment_ai_store, container, false)

        // 2. Initialize ViewModel (Standard Android Way)
        viewModel = ViewModelProvider(this)[AiStoreViewModel::class.java]

        // 3. Initialize Components
        initViews(view)
        // Order matters: these setup calls read the view fields set by initViews. The observers
        // come after the adapters because the feeds observer calls chatAdapter, a lateinit that
        // throws if read before it is assigned.
        setupRecyclerView()
        setupChatRecyclerView()
        setupListeners()
        observeViewModel()
        observeChatViewModel()

        // 4. Load Initial Data
        viewModel.refresh(requireContext())

        return view
    }

    /**
     * The fragment instance can outlive its view, e.g. on the back stack, so the references are
     * dropped here; later ?. calls then do nothing instead of touching a discarded hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        swipeRefresh = null
        recyclerFeeds = null
        recyclerChat = null
        layoutShimmer = null
        layoutEmptyState = null
        inputSearch = null
        btnSend = null
        layoutSearchActions = null
        btnPhotoSearch = null
        btnSavedDealsNav = null
        btnFilter = null
    }

    /**
     * Maps layout IDs to class variables.
     */
    private fun initViews(view: View) {
        // findViewById returns null for an id missing from the layout; the nullable fields absorb
        // that, and every later use goes through ?. .
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        recyclerFeeds = view.findViewById(R.id.rv_store_feed)
        recyclerChat = view.findViewById(R.id.rv_chat)
        layoutShimmer = view.findViewById(R.id.layout_shimmer)
        layoutEmptyState = view.findViewById(R.id.layout_empty_state)
        inputSearch = view.findViewById(R.id.edit_search)
        btnSend = view.findViewById(R.id.btn_send)
        layoutSearchActions = view.findViewById(R.id.layout_search_actions)
        btnPhotoSearch = view.findViewById(R.id.btn_photo_search)
        btnSavedDealsNav = view.findViewById(R.id.btn_saved_deals_nav)
        btnFilter = view.findViewById(R.id.btn_filter)

        // --- Color Palette ---
        swipeRefresh?.setColorSchemeResources(
            R.color.ai_store_neon_cyan,
            R.color.ai_store_neon_purple,
            R.color.ai_store_matte_pink,
            R.color.ai_store_matte_green
        )
    }

    // ── ViewModel Observation ─────────────────────────────────────────────────

    private fun observeViewModel() {
        // 1. Search status for the shimmer effect
        viewModel.showShimmer.observe(viewLifecycleOwner) { status ->
            layoutShimmer?.visibility = if (status == true) View.VISIBLE else View.GONE
        }

        // 2. Chat reply visibility
        viewModel.chatReply.observe(viewLifecycleOwner) { reply ->
            // Show/Hide feeds based on whether an AI suggestion is active
            val showFeeds = reply == null
            // Both this observer and toggleChatMode set recyclerFeeds visibility, so whichever
            // runs last decides; any non-null reply, even an empty list, hides the grid.
            recyclerFeeds?.visibility = if (showFeeds) View.VISIBLE else View.GONE
        }

        // 3. Grid page loading: the footer of the feed list
        viewModel.isGridPageLoading.observe(viewLifecycleOwner, ProductActionHandler(this, 4))

        // 4. Pull-to-refresh state
        viewModel.isRefreshing.observe(viewLifecycleOwner) { refreshing ->
            swipeRefresh?.isRefreshing = refreshing
        }

        // 5. Error state
        viewModel.hasError.observe(viewLifecycleOwner) { error ->
            if (error) {
                // An error reveals the empty state only when nothing has been published yet, and a
                // null value counts as empty; an error while items exist keeps the current view.
                if (viewModel.feeds.value.isNullOrEmpty()) {
                    layoutEmptyState?.visibility = View.VISIBLE
                }
            }
        }

        // 6. Detail state: load errors
        viewModel.errorMessage.observe(viewLifecycleOwner, ProductActionHandler(this, 7))

        // 7. Trending feeds and the pages of grid products
        viewModel.platformFeeds.observe(viewLifecycleOwner, ProductActionHandler(this, 2))
        viewModel.gridProducts.observe(viewLifecycleOwner, ProductActionHandler(this, 3))
    }

    /**
     * feeds fills the chat list and then recomputes the empty state; isChatOpen switches the whole
     * screen between grid mode and chat mode.
     */
    private fun observeChatViewModel() {
        viewModel.feeds.observe(viewLifecycleOwner) {
            val feedsList = it
            updateFeedsAdapter(feedsList)
            updateEmptyState()
        }

        viewModel.isChatOpen.observe(viewLifecycleOwner) {
            val isOpen = it
            toggleChatMode(isOpen)
        }
    }

    /**
     * Chat mode hides the grid and empty state and shows the chat list, with the send button
     * turned into a close icon; leaving it restores the grid, the search icon and the action row.
     */
    private fun toggleChatMode(isOpen: Boolean) {
        if (isOpen) {
            recyclerFeeds?.visibility = View.GONE
            layoutEmptyState?.visibility = View.GONE  // trending card kabhi nahi dikhega
            recyclerChat?.visibility = View.VISIBLE

            // Re-enable send button when open
            btnSend?.isEnabled = true
            btnSend?.alpha = 1.0f

            btnSend?.setImageResource(R.drawable.ic_close)
            // Setup the GONE state to the layout
            layoutSearchActions?.visibility = View.GONE
        } else {
            recyclerFeeds?.visibility = View.VISIBLE
            recyclerChat?.visibility = View.GONE
            // The empty state returns only when the grid has no items: itemCount 0 shows it and 5
            // hides it. A missing adapter gives null, which is not 0, so it stays hidden.
            layoutEmptyState?.visibility = if (recyclerFeeds?.adapter?.itemCount == 0) View.VISIBLE else View.GONE

            btnSend?.setImageResource(R.drawable.ic_search)
            // Setup the VISIBLE state to the layout
            layoutSearchActions?.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike toggleChatMode, a missing adapter counts as 0 items here. For example, 0 items with
     * chat closed shows the empty state, while 0 items with chat open, or 3 items either way,
     * hides it.
     */
    private fun updateEmptyState() {

        // 1. Feed adapter ka item count check karein
        val feedCount = recyclerFeeds?.adapter?.itemCount ?: 0

        // A null isChatOpen, before any value is set, counts as closed.
        val isChatOpen = viewModel.isChatOpen.value ?: false

        // 3. Visibility Logic:
        // Agar Feed khali hai AUR Chat Mode band hai, toh Empty State dikhao.
        if (feedCount == 0 && !isChatOpen) {
            layoutEmptyState?.visibility = View.VISIBLE
        } else {
            layoutEmptyState?.visibility = View.GONE
        }
    }

    // ── Adapter Initialization ────────────────────────────────────────────────

    private fun setupRecyclerView() {
        val initialFeeds = emptyList<PlatformFeed>()

        feedAdapter = StoreFeedAdapter (
            feeds = initialFeeds,
            viewPool = sharedViewPool,
            // A card tap opens ProductDetailsBottomSheet, the heart saves the deal.
            onProductClick = ProductActionHandler(this, 8),
            onSaveClick = ProductActionHandler(this, 11)
        )

        // Two-column grid; FeedSpanSizeLookup decides how many of the two spans each position
        // takes.
        val layoutManager = GridLayoutManager(requireContext(), 2)

        layoutManager.spanSizeLookup = FeedSpanSizeLookup(this, 1)

        recyclerFeeds?.layoutManager = layoutManager
        recyclerFeeds?.adapter = feedAdapter

        // Up to 10 off-screen item views stay bound before they go to the recycled pool, trading
        // memory for cheaper scrolling back.
        recyclerFeeds?.setItemViewCacheSize(10)
    }

    private fun setupChatRecyclerView() {
        chatAdapter = ChatAdapter(
            messages = emptyList(),
            // A card tap opens ProductDetailsBottomSheet, the swipe button SwipeDealsFragment.
            onProductClick = ProductActionHandler(this, 10),
            onSwipeModeClick = ProductActionHandler(this, 9)
        )

        // 2. LinearLayoutManager banayein (Vertical by Default)
        // 4. RecyclerView ko configure karein
        recyclerChat?.layoutManager = LinearLayoutManager(requireContext())
        recyclerChat?.adapter = chatAdapter

    }

    /**
     * Despite the parameter name this is the chat message list, and it replaces the chat adapter's
     * data in full each time.
     */
    private fun updateFeedsAdapter(feeds: List<ChatMessage>) {

        chatAdapter.updateMessages(feeds)
        // Scroll to the bottom whenever new messages arrive.
        if (feeds.isNotEmpty()) {
            // post delays the scroll until the updated list has been laid out, so the newest
            // message can be reached.
            recyclerChat?.post {
                chatAdapter.itemCount.let { r -> recyclerChat?.smoothScrollToPosition(r) }
            }
        }
    }

    /**
     * Blank or whitespace-only input does nothing; otherwise the query is recorded with a
     * placeholder, shown at once, and answered by a background job.
     */
    private fun performSearch() {
        val query = inputSearch?.text.toString().trim()
        if (query.isNotEmpty()) {
            inputSearch?.clearFocus()
            hideKeyboard()
            // Setting isChatOpen triggers toggleChatMode through its observer, so the chat list
            // shows before any results arrive.
            viewModel.isChatOpen.value = true
            viewModel.isRefreshing.value = false
            // 1. User ka message
            viewModel.chatHistory.add(
                ChatMessage(
                    id = "user_${System.currentTimeMillis()}",
                    text = query,
                    isUser = true
                )
            )
            // This placeholder shows while the requests run; it is removed later by its isThinking
            // flag, not by this fixed id.
            viewModel.chatHistory.add(
                ChatMessage(
                    id = "thinking",
                    text = "",
                    isUser = false,
                    isThinking = true
                )
            )

            // 3. UI Update
            viewModel.feeds.value = viewModel.chatHistory.toList()
            // Cancelling the previous job keeps an older query from appending results after this
            // one; the cancelled job rethrows in its catch without publishing.
            viewModel.trendingJob?.cancel()

            // The job runs in viewModelScope, so it keeps going if the fragment's view is
            // destroyed; it touches only ViewModel state.
            viewModel.trendingJob = viewModel.viewModelScope.launch {

                try {
                    // Both requests start together, so the wait is about the slower of the two
                    // rather than their sum.
                    val productsDeferred =
                        async { viewModel.repository.getProducts() }
                    val aiProductsDeferred =
                        async { viewModel.repository.getProductsFromAI(query) }

                    // The filters chosen in FilterBottomSheet narrow and sort both lists.
                    val products = viewModel.applyFilters(productsDeferred.await())
                    val aiProducts = viewModel.applyFilters(aiProductsDeferred.await())

                    // removeAll clears every placeholder, including one left behind by a query
                    // whose job was cancelled.
                    viewModel.chatHistory.removeAll { it.isThinking }

                    // AI products come first, then the general list, then a text reply; e.g. 0 AI
                    // products and 4 general products shows the 4 as a fallback message.
                    if (aiProducts.isNotEmpty()) {
                        // Case 1: AI wale API se products aaye -> Show them
                        viewModel.chatHistory.add(
                            ChatMessage(
                                id = "ai_${System.currentTimeMillis()}",
                                text = "",
                                products = aiProducts,
                                isUser = false
                            )
                        )
                    } else if (products.isNotEmpty()) {
                        // Case 2: Sirf dusre wale API se products aaye -> Show them
                        viewModel.chatHistory.add(
                            ChatMessage(
                                id = "ai_fallback_${System.currentTimeMillis()}",
                                text = "",
                                products = products,
                                isUser = false
                            )
                        )
                    } else {
                        // Case 3: Kisi API se koi product nahi aaya -> AI reply karega
                        viewModel.loadAiResponse(query)
                    }
                    // toList publishes a snapshot, so observers receive a new list instance rather
                    // than the mutable history.
                    viewModel.feeds.value = viewModel.chatHistory.toList()
                } catch (e: Exception) {
                    // CancellationException has to propagate for cancel() to end the coroutine;
                    // every other failure is absorbed here.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    // If a request threw, the removal above never ran, so the placeholder is
                    // removed here and a short reply is shown instead.
                    viewModel.chatHistory.removeAll { it.isThinking }
                    viewModel.chatHistory.add(
                        ChatMessage(
                            id = "ai_error_${System.currentTimeMillis()}",
                            text = "Something went wrong. Please try again.",
                            isUser = false
                        )
                    )
                    viewModel.feeds.value = viewModel.chatHistory.toList()
                }
            }
        }
    }

    /** Dismiss the soft keyboard. */
    fun hideKeyboard() {
        // as? yields null when there is no context or the service is not an InputMethodManager,
        // and the call below is then skipped.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun setupListeners() {
        // Show Saved Deals bottom sheet.
        btnSavedDealsNav?.setOnClickListener {
            SavedDealsBottomSheet().show(childFragmentManager, "SavedDealsBottomSheet")
        }
        inputSearch?.addTextChangedListener(StoreSearchWatcher(this))
        // In chat mode this button shows the close icon but still runs performSearch.
        btnSend?.setOnClickListener {
            performSearch()
        }

        // Returning true consumes the search action; other actions return false and keep their
        // default handling.
        inputSearch?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true
            } else {
                false
            }
        }

        // Pull-to-refresh: leaves chat mode if it is open, otherwise reloads the feed.
        swipeRefresh?.setOnRefreshListener {
            // With chat open, a refresh discards the conversation, closes chat mode through the
            // isChatOpen observer, clears the input and reloads.
            if (viewModel.isChatOpen.value == true) {
                // 1. Clear all conversation data.
                viewModel.chatHistory.clear()
                viewModel.feeds.value = emptyList()
                viewModel.isChatOpen.value = false
                // 2. Clear text input and refresh state.
                inputSearch?.text?.clear()
                viewModel.refresh(requireContext())
            } else {
                // Setting chatReply to null makes the chatReply observer show the grid, because
                // that observer shows it only for null.
                viewModel.nextGridPage = 2
                viewModel.hasMoreGridPages.value = true
                viewModel.chatReply.value = null
                viewModel.refresh(requireContext())
            }
        }
        btnPhotoSearch?.setOnClickListener {
            Toast.makeText(context, "Photo Search coming soon", Toast.LENGTH_SHORT).show()
        }
        // The filter sheet reads and writes viewModel.searchFilters.
        btnFilter?.setOnClickListener {
            FilterBottomSheet().show(childFragmentManager, "FilterBottomSheet")
        }

        // Each list gets its own ScrollLoadListener bound to this fragment, told apart by the
        // second argument.
        recyclerFeeds?.addOnScrollListener(ScrollLoadListener(this, 0))
        recyclerChat?.addOnScrollListener(ScrollLoadListener(this, 1))
    }
}
